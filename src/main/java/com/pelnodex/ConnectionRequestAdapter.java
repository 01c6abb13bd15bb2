/*
 * Shows connection rows in a RecyclerView for two screens, chosen by connectionType:
 * "my_connection" shows an unread badge and "pending_request" shows the request layout. Confirm
 * and cancel each post a connect_response request through AppController's queue. The request
 * carries a ConnectResponseListener that removes the answered row from items and a
 * ConnectErrorListener, and both dismiss the same progress dialog. Tapping a row zeroes its unread
 * count and opens ChatActivity with that item. The field current is shared by binding and the
 * click handlers, and each of them reassigns it before use.
 */
package com.pelnodex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.ChatActivity;
import com.syravel.events.ConnectionItem;
import com.syravel.events.UserInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.app.res.AppResources;
import com.utils.StringUtils;

import app.transform.CropCircleTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ConnectionRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * The caller's list is kept by reference, so outside changes need a notify call;
     * ConnectResponseListener also removes answered rows from it directly.
     */
    ArrayList<ConnectionItem> items;
    /**
     * Points at the item last bound or clicked; it moves as other rows bind, so code that needs a
     * row's own item re-reads items or takes a final copy.
     */
    ConnectionItem current;
    /**
     * Compared with "my_connection" and "pending_request" in onBindViewHolder; any other value
     * leaves both the badge and request layouts as inflated.
     */
    private String connectionType;


    public ConnectionRequestAdapter(Context context, String connectionType,
                                    ArrayList<ConnectionItem> items) {
        this.context = context;
        this.connectionType = connectionType;
        this.items = items;

    }


    public final class PlainViewHolder extends RecyclerView.ViewHolder {


        public PlainViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * The adapter does not override getItemViewType, so RecyclerView passes its default 0 and
     * every row gets a ConnectionViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.Layout.myconnection_row, null);

        final PlainViewHolder vh = new PlainViewHolder(v);

        RecyclerView.ViewHolder holder = null;
        // view type 1 is the loading footer, 0 and 2 are connection rows
        switch (viewType) {
            case 0:
                // View.inflate with no parent drops the root layout parameters from the row's XML.
                View v1 = View.inflate(context, AppResources.Layout.myconnection_row, null);
                holder = new ConnectionViewHolder(v1);
                break;
            case 1:
                View v2 = View.inflate(context, AppResources.Layout.view_footerloading, null);
                holder = new LoaderViewHolder(v2);
                break;
            case 2:
                View v3 = View.inflate(context, AppResources.Layout.myconnection_row, null);
                holder = new ConnectionViewHolder(v3);
                break;
        }
        return holder;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Reassigned on every bind, so by the time a click or image callback runs it may refer to
        // a different row.
        current = items.get(position);

        if (holder instanceof ConnectionViewHolder) {

            final ConnectionViewHolder connectionHolder = (ConnectionViewHolder) holder;

            // An empty text clears what the reused row showed for the item bound to it before.
            if (StringUtils.isNotEmpty(current.name)) {
                connectionHolder.nameText.setText(current.name);
            } else {
                connectionHolder.nameText.setText("");
            }
            if (StringUtils.isNotEmpty(current.lastMessage)) {
                connectionHolder.messageText.setText(current.lastMessage);
            } else {
                connectionHolder.messageText.setText("");
            }
            if (StringUtils.isNotEmpty(current.unseenMessage)) {
                connectionHolder.badgeCountText.setText(current.unseenMessage);
            } else {
                connectionHolder.badgeCountText.setText("");
            }

            // With no profile picture nothing is loaded, so a reused row keeps the image of the
            // item it showed before.
            if (StringUtils.isNotEmpty(current.profilePicture)) {
                // The row's own item, since current moves on as other rows are bound.
                final ConnectionItem item = current;

                // The first attempt asks for the "?type=large" form with a circular crop; onError
                // below retries.
                Picasso.with(context).load(current.profilePicture + "?type=large").transform(new CropCircleTransformation())
                        .into(connectionHolder.profileImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                                // Same load as above, but with the bare profilePicture URL and no
                                // ?type=large suffix.
                                Picasso.with(context).load(item.profilePicture)
                                        .transform(new CropCircleTransformation())
                                        .into(connectionHolder.profileImage);
                            }

                        });

            }
            if (StringUtils.isNotEmpty(current.date)) {
                connectionHolder.dateText.setText(current.date);
            } else {
                connectionHolder.dateText.setText("");
            }
            // connectionType is fixed for the adapter, so each screen only ever switches on its
            // own layout and never hides it again.
            if (connectionType.equals("my_connection")) {
                if (connectionHolder.badgeLayout.getVisibility() == View.GONE) {
                    connectionHolder.badgeLayout.setVisibility(View.VISIBLE);
                }
                if (StringUtils.isNotEmpty(current.unseenMessage)) {
                    // A count of "0" hides the count bubble and any other non-empty value shows
                    // it; for example, "3" shows the bubble with 3, while an empty count leaves
                    // the visibility the reused row had.
                    if (current.unseenMessage == "0" || current.unseenMessage.equals("0")) {
                        if (connectionHolder.badgeCountLayout.getVisibility() == View.VISIBLE) {

                            connectionHolder.badgeCountLayout.setVisibility(View.GONE);
                        }

                    } else {
                        if (connectionHolder.badgeCountLayout.getVisibility() == View.GONE) {
                            connectionHolder.badgeCountLayout.setVisibility(View.VISIBLE);
                        }

                    }

                }

            } else if (connectionType.equals("pending_request")) {

                if (connectionHolder.requestLayout.getVisibility() == View.GONE) {

                    connectionHolder.requestLayout.setVisibility(View.VISIBLE);
                }

            }


            // Each handler captures the bind-time position and looks the item up again on click,
            // because current may have moved to another row by then.
            connectionHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    current = items.get(position);


                    // action is fixed to "confirm", so the check below sends status "1", and
                    // ConnectResponseListener uses the same value to pick the success toast.
                    String action = "confirm";
                    UserInfo info = AppController.getInstance().getLoginDetail();
                    String authparams = AppController.getInstance().buildAuthParams("abc");
                    AppController.getInstance().getAppVersion("abc");
                    // The URL query carries the sender and connection ids, and the POST params
                    // repeat the connection id together with the status; both read current, just
                    // re-read for this row.
                    String query = "?Screen=Request_List" + "&SenderId=" +
                            info.id + authparams + "&ConnectionID=" +
                            current.connectionId + "&action=accept";
                    String url = "https://api.eventapp.example/index.php/v2/auth/" + query;
                    Map<String, String> params = new HashMap<>();
                    // For example, id 42 and encodeUser xyz give "encode_42_xyz".
                    params.put("user", "encode_" + info.id + "_" + info.encodeUser);
                    params.put("key", context.getString(AppResources.Strings.api_key));
                    params.put("meinfo", "MEINFO_SECRET_PLACEHOLDER");
                    params.put("action", "connect_response");
                    // source joins the two string resources with no separator.
                    params.put("source", context.getString(AppResources.Strings.api_user) +
                            context.getString(AppResources.Strings.app_id));
                    if (action.equals("confirm")) {
                        params.put("status", "1");
                    } else if (action.equals("cancel")) {
                        params.put("status", "-1");
                    }
                    params.put("connection_id", current.connectionId);


                    // The dialog cannot be cancelled, so it stays up until the response or error
                    // listener dismisses it; both do so on each of their paths here.
                    final ProgressDialog dialog = new ProgressDialog(context);
                    dialog.setMessage("Please wait");
                    dialog.setCancelable(false);
                    dialog.show();
                    // The response listener gets the same position and item, and removes items at
                    // that position on success.
                    ConnectRequest request = new ConnectRequest(ConnectionRequestAdapter.this, url, params,
                            new ConnectResponseListener(ConnectionRequestAdapter.this, position, action, current, dialog),
                            new ConnectErrorListener(ConnectionRequestAdapter.this, dialog));
                    AppController.getInstance().addToRequestQueue(request, "confirmed_request");

                }
            });

            // Builds the same URL and params as the confirm handler; only action differs, which
            // sends status "-1" and shows no toast on success.
            connectionHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = items.get(position);
                    String action = "cancel";
                    UserInfo info = AppController.getInstance().getLoginDetail();
                    String authparams = AppController.getInstance().buildAuthParams("abc");
                    AppController.getInstance().getAppVersion("abc");
                    String query = "?Screen=Request_List" + "&SenderId=" +
                            info.id + authparams + "&ConnectionID=" +
                            current.connectionId + "&action=accept";
                    String url = "https://api.eventapp.example/index.php/v2/auth/" + query;
                    Map<String, String> params = new HashMap<>();
                    params.put("user", "encode_" + info.id + "_" + info.encodeUser);
                    params.put("key", context.getString(AppResources.Strings.api_key));
                    params.put("meinfo", "MEINFO_SECRET_PLACEHOLDER");
                    params.put("action", "connect_response");
                    params.put("source", context.getString(AppResources.Strings.api_user) +
                            context.getString(AppResources.Strings.app_id));
                    if (action.equals("confirm")) {
                        params.put("status", "1");
                    } else if (action.equals("cancel")) {
                        params.put("status", "-1");
                    }
                    params.put("connection_id", current.connectionId);


                    final ProgressDialog dialog = new ProgressDialog(context);
                    dialog.setMessage("Please wait");
                    dialog.setCancelable(false);
                    dialog.show();
                    ConnectRequest request = new ConnectRequest(ConnectionRequestAdapter.this, url, params,
                            new ConnectResponseListener(ConnectionRequestAdapter.this, position, action, current, dialog),
                            new ConnectErrorListener(ConnectionRequestAdapter.this, dialog));
                    AppController.getInstance().addToRequestQueue(request, "confirmed_request");

                }
            });

            // Opens the chat for the tapped row and clears its unread count.
            connectionHolder.totalRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = items.get(position);
                    Intent intent = new Intent(context, ChatActivity.class);
                    // Zeroed before the item is put into the intent, so the chat receives count
                    // "0", and the rebind after notifyDataSetChanged hides this row's count
                    // bubble.
                    current.unseenMessage = "0";
                    // Passing the item as an extra requires ConnectionItem to be Serializable or
                    // Parcelable.
                    intent.putExtra("Connection_Pending_model", current);
                    context.startActivity(intent);
                    notifyDataSetChanged();
                }
            });


        }

    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return this.items.size();
    }


    /**
     * Looks up every view once per holder, so binding only has to set values and visibility.
     */
    private final class ConnectionViewHolder extends RecyclerView.ViewHolder {
        private ImageView profileImage;
        private ImageView confirmButton;
        private ImageView cancelButton;
        private LinearLayout totalRow;
        protected TextView nameText;
        protected TextView messageText;
        RelativeLayout badgeLayout;
        RelativeLayout requestLayout;
        protected TextView badgeCountText;
        protected TextView dateText;
        private RelativeLayout badgeCountLayout;


        public ConnectionViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(AppResources.Id.name);
            messageText = (TextView) itemView.findViewById(AppResources.Id.message);
            badgeCountText = (TextView) itemView.findViewById(AppResources.Id.badgeCountText);
            dateText = (TextView) itemView.findViewById(AppResources.Id.msg_date);
            badgeCountLayout = (RelativeLayout) itemView.findViewById(AppResources.Id.badgeCount);
            profileImage = (ImageView) itemView.findViewById(AppResources.Id.profile_pic);
            totalRow = (LinearLayout) itemView.findViewById(AppResources.Id.total_row);

            badgeLayout = (RelativeLayout) itemView.findViewById(AppResources.Id.rl_badge_layout);
            requestLayout = (RelativeLayout) itemView.findViewById(AppResources.Id.rl_request_layout);
            confirmButton = (ImageView) itemView.findViewById(AppResources.Id.confirm);
            cancelButton = (ImageView) itemView.findViewById(AppResources.Id.cancel);

        }
    }


    /**
     * Holder for the loading footer layout of view type 1.
     */
    private final class LoaderViewHolder extends RecyclerView.ViewHolder {
        private TextView loaderText;


        public LoaderViewHolder(View itemView) {
            super(itemView);
            loaderText = (TextView) itemView.findViewById(AppResources.Id.text_loader);

        }
    }
}
