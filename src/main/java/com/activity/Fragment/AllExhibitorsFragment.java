/*
 * Loads the event's exhibitors from the exhibitors endpoint with Volley, one page at a time, and
 * appends each entry as an ExhibitorItem to the list the adapter shows. onCreateView wires the
 * views and listeners and requests page 1. onRefresh resets the page and clears the list, while
 * the scroll callbacks record whether the end is on screen and request the next page once
 * scrolling stops. page, loading and hasMore are shared by the response listeners and the scroll
 * listener, so scroll paging waits until the pending request finishes. A tap goes to
 * BookmarkedExhibitorsFragment.openCard, and onActivityResult updates the row's connectStatus.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.res.AppResources;
import com.baseActivity.BaseActivity;
import com.google.gson.Gson;
import com.pelnodex.ExhibitorAdapter;
import com.syravel.events.ExhibitorItem;
import com.syravel.events.ExhibitorsResponse;
import com.syravel.events.UserInfo;
import com.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The "All Exhibitors" tab: the event's exhibitors, page by page. A row opens the exhibitor's
 * card, and its button sends a contact request.
 */
public final class AllExhibitorsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    /**
     * The adapter holds this same list instance, so appends and clear() here show up after
     * notifyDataSetChanged; the field is never replaced.
     */
    List<ExhibitorItem> exhibitors = new ArrayList<>();
    ExhibitorAdapter adapter;
    ListView listView;
    TextView defaultMessage;
    RelativeLayout loadingBar;
    SwipeRefreshLayout refreshLayout;
    /**
     * One-based page sent as the page query parameter. Scroll loads raise it and onRefresh resets
     * it.
     */
    int page = 1;
    /**
     * hasMore comes from the last response's size, loading is true from sending a request until
     * either listener runs, and onScroll keeps lastItemVisible up to date.
     */
    boolean hasMore, loading, lastItemVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.Layout.exhibitors, container, false);
        rootView.findViewById(AppResources.Id.search_box).setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(AppResources.Id.speaker_and_visitor_list);
        defaultMessage = (TextView) rootView.findViewById(AppResources.Id.defualt_message);
        loadingBar = (RelativeLayout) rootView.findViewById(AppResources.Id.loading_bar_inspeaker);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(AppResources.Id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        adapter = new ExhibitorAdapter(getContext(), AppResources.Layout.exhibitors_row, exhibitors);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        // The first page is requested before the view is returned; the listeners touch loadingBar,
        // refreshLayout and defaultMessage, which are all assigned above.
        loadExhibitors();
        return rootView;
    }

    void loadExhibitors() {
        UserInfo userInfo = AppController.getInstance().getLoginDetail();
        // For example, eventId 7, user 3 and page 2 give
        // "...exhibitors/<api_key>?id=7&user=3&page=2&max=<PAGE_SIZE>", followed by the auth
        // parameters appended as they are; there is no bookmarkedOnly parameter, so all exhibitors
        // come back.
        String url = AppConstants.BASE_URL + "index.php/v1/event/exhibitors/" + getString(AppResources.Strings.api_key)
                + "?id=" + userInfo.eventId + "&user=" + userInfo.id + "&page=" + page + "&max=" + AppConstants.PAGE_SIZE
                + AppController.getInstance().buildAuthParams("abc");
        // Set before queuing so that onScrollStateChanged does not start another page while this
        // one is pending.
        loading = true;
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading = false;
                        loadingBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        List<ExhibitorsResponse.Exhibitor> list = new Gson().fromJson(response.toString(), ExhibitorsResponse.class).exhibitors;
                        for (ExhibitorsResponse.Exhibitor item : list) {
                            ExhibitorItem contactRequest = new ExhibitorItem();
                            contactRequest.id = item.id;
                            contactRequest.name = item.name;
                            contactRequest.description = item.description;
                            contactRequest.company = item.company;
                            contactRequest.logo = item.logo;
                            contactRequest.booth = item.boothNo;
                            contactRequest.connectStatus = item.connectStatus;
                            // Email and phone are copied only when contact data is present;
                            // otherwise they keep ExhibitorItem's defaults.
                            if (item.contact != null) {
                                contactRequest.email = item.contact.email;
                                contactRequest.phone = item.contact.phone;
                            }
                            exhibitors.add(contactRequest);
                        }
                        // A full page means more may follow. If PAGE_SIZE were 20, a 20-item page
                        // gives true and a 12-item page gives false.
                        hasMore = list.size() >= AppConstants.PAGE_SIZE;
                        // Checked after appending, so an empty later page keeps the rows already
                        // shown and shows no message.
                        if (exhibitors.isEmpty()) {
                            defaultMessage.setVisibility(View.VISIBLE);
                            defaultMessage.setText("No exhibitors found");
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                        loadingBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        defaultMessage.setVisibility(View.VISIBLE);
                        // Rows already loaded stay in the adapter, and page is not rolled back.
                        defaultMessage.setText(BaseActivity.getErrorMessage(error));
                    }
                }));
    }

    @Override
    public void onRefresh() {
        // The list is emptied before loading because every response appends to it.
        page = 1;
        exhibitors.clear();
        loadExhibitors();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // For example, after a full page 1 with the last row on screen, letting the list come to
        // rest requests page 2.
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && hasMore && !loading) {
            page++;
            loadExhibitors();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no footer here, first=10, visible=5, total=15 means the last exhibitor row is on
        // screen.
        lastItemVisible = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes exhibitors directly because this list has no header or footer rows.
        BookmarkedExhibitorsFragment.openCard(this, exhibitors.get(position), position);
    }

    /**
     * The card returns 5554 when the exhibitor was bookmarked there (ExhibitorsFragment hands it
     * on).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Defaults to -1 when there is no position extra. The range check skips positions that no
        // longer fit the list, for example after a refresh shrank it.
        int position = data.getIntExtra("position", -1);
        if (resultCode == 5554 && position >= 0 && position < exhibitors.size()) {
            // The row's connectStatus becomes "1", and the adapter is redrawn so the row shows it.
            exhibitors.get(position).connectStatus = "1";
            adapter.notifyDataSetChanged();
        }
    }
}
