/*
 * Handles a successful connections reply. The raw NetworkResponse is decoded to text and parsed
 * with Gson into a FriendsResponse. When its status is the string true, each friend becomes a
 * ConnectionItem appended to the fragment's list. It also sets hasMore for the scroll listener,
 * undoes the loading and refresh states that callers of loadConnections set, and notifies the
 * adapter. The outer try catches every exception and drops it, so a malformed body or a missing
 * field leaves the list and the views as they were.
 */
package com.activity.Fragment;

import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.syravel.events.ConnectionItem;
import com.syravel.events.FriendsResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;

final class ConnectionsResponseListener implements Response.Listener {
    final ConnectionsFragment fragment;

    ConnectionsResponseListener(ConnectionsFragment fragment) {
        this.fragment = fragment;
    }

    public final void onResponse(Object response) {
        NetworkResponse networkResponse = (NetworkResponse) response;
        try {
            // Stored before parsing, so even a reply that fails to parse counts as received for
            // the error listener's offline check.
            fragment.lastNetworkResponse = networkResponse;

            try {
                // The charset comes from the response headers; if it is unsupported, responseBody
                // keeps its earlier value.
                fragment.responseBody = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            } catch (UnsupportedEncodingException exception) {
                exception.printStackTrace();
            }

            fragment.response = fragment.gson.fromJson(fragment.responseBody, FriendsResponse.class);
            String status = fragment.response.data.status;
            // Any other status skips everything below, including stopping the spinner and hiding
            // the loading bar.
            if (status.equals("true")) {
                List<FriendsResponse.FriendsData.Connections.FriendList.Friend> details = fragment.response.data.connections.friends.details;
                // The count is taken before the status-1 filter. A page of 30 entries sets hasMore
                // even when fewer rows are added, while a page of 12 entries ends paging.
                if (details.size() < 30) {
                    fragment.hasMore = false;
                } else {
                    fragment.hasMore = true;
                }

                // An empty page adds no rows; with no connections at all the empty-state message
                // shows. The loading bar, spinner and list visibility below are updated either way.
                if (details.size() == 0) {
                    if (fragment.connections.size() == 0) {
                        fragment.emptyStateView.setVisibility(View.VISIBLE);
                    }
                }

                for (FriendsResponse.FriendsData.Connections.FriendList.Friend friend : details) {
                    // A new object is made on each pass, so the list never holds the same item
                    // twice even though currentItem is a shared field.
                    fragment.currentItem = new ConnectionItem();

                    // Each field copy has its own try block, so an exception on one field leaves
                    // the others set.
                    try {
                        fragment.currentItem.name = friend.name;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    try {
                        fragment.currentItem.id = friend.id;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    try {
                        fragment.currentItem.connectionId = friend.connectId;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    try {
                        fragment.currentItem.unseenMessage = friend.unseenMessage;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    try {
                        fragment.currentItem.profilePicture = friend.profilePicture;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    try {
                        fragment.currentItem.lastMessage = friend.lastMessage;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    try {
                        fragment.currentItem.title = friend.title;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    String date = null;
                    try {
                        date = friend.lastMessageDate;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    // If formatDate throws, date stays unset on the item, and the item can still
                    // be added.
                    try {
                        date = ConnectionsFragment.formatDate(date);
                        fragment.currentItem.date = date;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    int connectionStatus;
                    try {
                        connectionStatus = friend.isAppContact;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // A failed read counts as 0, which keeps the item out of the list.
                        connectionStatus = 0;
                    }

                    // Only entries whose status is 1 are listed.
                    if (connectionStatus == 1) {
                        fragment.connections.add(fragment.currentItem);
                    }
                }

                if (fragment.loadingBar.getVisibility() == View.VISIBLE) {
                    fragment.loadingBar.setVisibility(View.GONE);
                }

                // onRefresh hides the list, and it shows again here once a page has arrived.
                if (fragment.recyclerView.getVisibility() == View.GONE) {
                    fragment.recyclerView.setVisibility(View.VISIBLE);
                }

                if (fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh.setRefreshing(false);
                }

                // notifyDataSetChanged() is called once, after the whole page has been appended.
                fragment.adapter.notifyDataSetChanged();
            }

        } catch (Exception ignored) {
        }
    }
}
