package com.activity.Fragment;

import android.view.View;

import com.syravel.events.ConnectionItem;
import com.syravel.events.FriendsResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Turns each response into ConnectionItems appended to the fragment's list. Any exception reaches
 * the outer catch, so items already appended stay and the bars are left as they were.
 */
final class ResponseHandler implements com.android.volley.n.b_2 {
    final private ConnectionFragment fragment;

    ResponseHandler(final ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(final Object o) {
        final com.android.volley.i networkResponse = (com.android.volley.i) o;
        try {
            // Stored on the fragment so ErrorHandler can tell that a response has arrived before.
            fragment.networkResponse = networkResponse;
            try {
                // If the charset is unsupported, responseBody keeps its previous value.
                fragment.responseBody = new String(fragment.networkResponse.b, com.android.volley.toolbox.e.a(fragment.networkResponse.c));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            fragment.response = fragment.gson.a(fragment.responseBody, FriendsResponse.class);
            String rep = null;
            try {
                rep = fragment.response.data.status;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only status "true" changes the list. Any other status leaves the view untouched.
            if (rep.equals("true")) {

                // Page size 30 matches max_result in the request. For example, 30 rows keep paging
                // on and 12 rows end it.
                final List<FriendsResponse.Data.Connections.FriendList.Friend> details = fragment.response.data.connections.friends.details;
                // a full page means more pages may follow
                if (details.size() < 30) {
                    fragment.hasMore = false;
                } else {
                    fragment.hasMore = true;

                }
                // An empty page returns here, before the loading bar, list visibility and refresh
                // spinner below are updated.
                if (details.size() == 0) {

                    return;
                }
                for (FriendsResponse.Data.Connections.FriendList.Friend friend : details) {

                    // Each field is copied in its own try, so one failing field does not drop the
                    // rest of the item.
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
                        fragment.currentItem.connectId = friend.connectId;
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
                        dateObject = friend.lastMessageTime;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // If formatting fails, lastMessageDate stays unset but the item is still
                    // added.
                    try {
                        String date = ConnectionFragment.formatDate(dateObject);
                        fragment.currentItem.lastMessageDate = date;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fragment.connections.add(fragment.currentItem);
                }

                // Undoes the loading state: hides the footer bar, shows the list that onRefresh
                // hid, and stops the spinner.
                if (fragment.loadingBar.getVisibility() == View.VISIBLE) {
                    fragment.loadingBar.setVisibility(View.GONE);
                }
                if(fragment.recyclerView.getVisibility() == View.GONE) {
                    fragment.recyclerView.setVisibility(View.VISIBLE);
                }
                if(fragment.refreshLayout.isRefreshing()){
                    fragment.refreshLayout.setRefreshing(false);

                }
                fragment.adapter.e();
            }
        } catch (Exception e) {
            // a response that cannot be read is ignored
        }
    }
}
