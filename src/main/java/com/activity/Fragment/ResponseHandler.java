/*
 * Handles a successful connections answer. It decodes the body with the charset named in the
 * headers, parses it into a FriendsResponse, and stores the raw response, the body and the parsed
 * result on the fragment. When the status is "true" it turns each friend into a ConnectionItem,
 * appends it to the shared list, sets hasMore, restores the loading bar, list and spinner, and
 * notifies the adapter. Any exception inside the outer try is swallowed, which leaves the list and
 * views as they were.
 */
package com.activity.Fragment;

import android.view.View;

import com.syravel.events.ConnectionItem;
import com.syravel.events.FriendsResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;

final class ResponseHandler implements com.android.volley.Response.Listener {
    final private ConnectionFragment fragment;

    ResponseHandler(final ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(final Object o) {
        final com.android.volley.NetworkResponse networkResponse = (com.android.volley.NetworkResponse) o;
        try {
            // Once stored, ErrorHandler no longer shows the problem view for later failures.
            fragment.networkResponse = networkResponse;
            try {
                // parseCharset takes the charset from the Content-Type header.
                fragment.responseBody = new String(fragment.networkResponse.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(fragment.networkResponse.headers));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            fragment.response = fragment.gson.fromJson(fragment.responseBody, FriendsResponse.class);
            String status = null;
            try {
                status = fragment.response.data.status;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any status other than "true" adds no rows, leaves hasMore alone and resets no views.
            if (status.equals("true")) {

                final List<FriendsResponse.FriendsData.Connections.FriendList.Friend> details = fragment.response.data.connections.friends.details;
                // a full page means more pages may follow
                if (details.size() < 30) {
                    fragment.hasMore = false;
                } else {
                    fragment.hasMore = true;

                }
                // An empty page adds no rows; with no connections at all the empty-state message
                // shows. The loading bar, list visibility and refresh spinner below are updated
                // either way.
                if (details.size() == 0) {
                    // The empty-state message shows only when the whole list is empty, not when a
                    // later page comes back empty.
                    if (fragment.connections.size() == 0) {
                        fragment.emptyStateView.setVisibility(View.VISIBLE);
                    }
                }
                for (FriendsResponse.FriendsData.Connections.FriendList.Friend friend : details) {

                    fragment.currentItem = new ConnectionItem();
                    try {
                        fragment.currentItem.name = friend.name;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    try {
                        fragment.currentItem.id = friend.id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        fragment.currentItem.connectionId = friend.connectId;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        fragment.currentItem.lastMessage = friend.lastMessage;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        fragment.currentItem.profilePicture = friend.profilePicture;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        fragment.currentItem.unseenMessage = friend.unseenMessage;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        fragment.currentItem.title = friend.title;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String dateObject = null;
                    try {
                        dateObject = friend.lastMessageDate;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    try {
                        // If formatting throws, the row is still added with its date left unset.
                        String date = ConnectionFragment.formatDate(dateObject);
                        fragment.currentItem.date = date;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Rows are appended in server order after the rows of earlier pages.
                    fragment.connections.add(fragment.currentItem);
                }

                if (fragment.loadingBar.getVisibility() == View.VISIBLE) {
                    fragment.loadingBar.setVisibility(View.GONE);
                }
                if(fragment.recyclerView.getVisibility() == View.GONE) {
                    fragment.recyclerView.setVisibility(View.VISIBLE);
                }
                if(fragment.refreshLayout.isRefreshing()){
                    fragment.refreshLayout.setRefreshing(false);

                }
                // Runs once after every row of the page is added, so the adapter redraws a single
                // time.
                fragment.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // a response that cannot be read is ignored
        }
    }
}
