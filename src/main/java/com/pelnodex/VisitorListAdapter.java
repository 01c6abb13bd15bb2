/*
 * Renders AgendaDelegate visitors as rows with name, company, designation, a circular profile
 * photo and a connect button whose icon follows the visitor's connectStatus. Tapping the profile
 * area or the photo opens VBCard for a result with the item and its position. The connect button
 * opens chat for a friend, shows a toast for a pending request, and otherwise posts a connect
 * request through AppController's request queue. ConnectResponseListener and ConnectErrorListener
 * receive this adapter, the progress dialog and, for the response, the item.
 */
package com.pelnodex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.ChatActivity;
import com.activity.VBCard;
import com.app.res.AppResources;
import com.enums.ConnectStatus;
import com.syravel.events.AgendaDelegate;
import com.syravel.events.ConnectionItem;
import com.syravel.events.UserInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.network.NetworkUtils;

import app.transform.CropCircleTransformation;

import java.util.HashMap;
import java.util.Map;

public final class VisitorListAdapter extends ArrayAdapter<AgendaDelegate> {
	private LayoutInflater inflater;
	private int layoutResId;
	/**
	 * Used to start VBCard for a result, so the calling activity receives the result under request
	 * code 5552.
	 */
	Activity activity;

	public VisitorListAdapter(final Activity activity, int textViewResId) {
		super(activity, textViewResId);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.layoutResId = textViewResId;
	}

	/**
	 * Shared field replaced on every getView call; the photo error callback copies the row's
	 * ImageView into a local because this field has moved on by the time it runs.
	 */
	VisitorViewHolder visitorViewHolder = null;

	@Override
	public final View getView(final int position, View convertView,
                              ViewGroup parent) {
		final AgendaDelegate item = getItem(position);
		final UserInfo userInfo = AppController.getInstance()
				.getLoginDetail();

		// A new row is inflated on every call and convertView is not used, so the holder stored by
		// setTag is never read back here.
		final View vi = inflater.inflate(layoutResId, parent, false);
		visitorViewHolder = new VisitorViewHolder();

		visitorViewHolder.name = (TextView) vi.findViewById(AppResources.Id.name);
		visitorViewHolder.profilePic = (ImageView) vi
				.findViewById(AppResources.Id.profile_pic);
		visitorViewHolder.company = (TextView) vi.findViewById(AppResources.Id.company);
		visitorViewHolder.designation = (TextView) vi
				.findViewById(AppResources.Id.designation);
		visitorViewHolder.connectButton = (ImageView) vi
				.findViewById(AppResources.Id.connect_btn);
		visitorViewHolder.visitorProfile = (LinearLayout) vi
				.findViewById(AppResources.Id.visitor_profile);
		visitorViewHolder.profilePicLarge = (ImageView) vi
				.findViewById(AppResources.Id.profile_pic_large);
		vi.setTag(visitorViewHolder);

		visitorViewHolder.name.setText(item.name);

		// The company text is set only when companyId is non-null.
		if (item.companyId != null) {
			visitorViewHolder.company.setText(item.company);
		}
		// String concatenation turns a null field into "null", e.g. designation "Manager" with no
		// company shows "Manager, null".
		visitorViewHolder.designation.setText(item.designation + ", "
				+ item.company);

        // The photo loads only when both eventName and profilePicture are non-null. It first tries
        // "?type=large" with the demo drawable as placeholder and error, then the plain URL.
        if (item.eventName != null) {
            if (item.profilePicture != null) {
                        // The row's own view, since visitorViewHolder moves on to later rows.
                        final ImageView profilePic = visitorViewHolder.profilePic;
                        Picasso.with(getContext())
                                .load(item.profilePicture + "?type=large")
                                .placeholder(AppResources.Drawable.profile_demo)
                                .transform(new CropCircleTransformation())
                                .error(AppResources.Drawable.profile_demo)
                                .into(visitorViewHolder.profilePic, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {

                                        Picasso.with(getContext())
                                                .load(item.profilePicture)
                                                .transform(new CropCircleTransformation())
                                                .into(profilePic);
                                    }
                                });



            }
        }

		// The == test matches the same id object and equals matches equal ids; a row for the
		// logged-in user gets no connect button.
		if (userInfo.id == item.id
				|| userInfo.id.equals(item.id)) {
			visitorViewHolder.connectButton.setVisibility(View.GONE);
		} else {
			if (item.connectStatus != null) {
				// A String switch compares with equals, so case must match exactly: "Friend" would
				// fall to default and show the connect icon.
				switch (item.connectStatus) {
					case "pending":
						visitorViewHolder.connectButton
								.setImageResource(AppResources.Drawable.pending);
						break;
					case "friend":
						if (item.id.equals(userInfo.id)) {
							visitorViewHolder.connectButton
									.setVisibility(View.GONE);
						} else {
							visitorViewHolder.connectButton
									.setImageResource(AppResources.Drawable.message);
						}
						break;
					case "Self":
						visitorViewHolder.connectButton.setVisibility(View.GONE);
						break;
					default:
						visitorViewHolder.connectButton
								.setImageResource(AppResources.Drawable.connect);
						break;
				}

			} else {
				visitorViewHolder.connectButton
						.setImageResource(AppResources.Drawable.connect);
			}
		}
		// The profile area and the photo start the same VBCard intent carrying the item, the
		// source "visitor_list" and the row position.
		visitorViewHolder.visitorProfile
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent visitorDetailIntent = new Intent(getContext(),
								VBCard.class);
						visitorDetailIntent.putExtra("listData",
								item);

						visitorDetailIntent.putExtra("activity",
								"visitor_list");
						visitorDetailIntent.putExtra("position", position);
						activity.startActivityForResult(
								visitorDetailIntent,
								5552);

					}
				});

		visitorViewHolder.profilePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent profileIntent = new Intent(getContext(),
						VBCard.class);
				profileIntent.putExtra("listData",
						item);
				profileIntent
						.putExtra("activity", "visitor_list");
				profileIntent.putExtra("position", position);
				activity.startActivityForResult(profileIntent,
						5552);

			}
		});

		visitorViewHolder.connectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline no request is built; only the toast at the end is shown.
				if(NetworkUtils.isNetworkAvailable(getContext())) {
					// FRIEND opens chat with a ConnectionItem carrying name, company, connection id
					// and photo. PENDING only shows a toast, and anything else sends a connect
					// request.
					if (item.connectStatus != null && item.connectStatus.equals(ConnectStatus.FRIEND.value)) {
						// The chat screen gets the visitor's company as its title and the existing
						// connectionId.
						ConnectionItem connectionItem = new ConnectionItem();
						connectionItem.title = item.company;
						connectionItem.connectionId = item.connectionId;
						connectionItem.profilePicture = item.profilePicture;
						connectionItem.name = item.name;

						Intent intent = new Intent(getContext(), ChatActivity.class);
						intent.putExtra("Connection_Pending_model", connectionItem);
						getContext().startActivity(intent);
					} else if (item.connectStatus != null && item.connectStatus.equals(ConnectStatus.PENDING.value)) {
						Toast.makeText(getContext(), "Request Pending",
								Toast.LENGTH_SHORT).show();

					} else {
						UserInfo userinfo = AppController.getInstance()
								.getLoginDetail();
						String meInfo = AppController.getInstance().buildAuthParams("abc");

						// With user 7, receiver 12 and event 3 the query starts
						// "?Screen=Visitor_List&User=7&ReceiverID=12&EventId=3&action=connection",
						// followed directly by meInfo.
						requestQuery = "?Screen=Visitor_List&User=" + userinfo.id
								+ "&ReceiverID=" + item.id + "&EventId=" + item.eventId
								+ "&action=connection" + meInfo;

						String url = "https://api.events.example/index.php/v2/auth/" + requestQuery;
						AppController.getInstance().getAppVersion("abc");

                        String connectMessage = "Hi " + item.name + ", " + "As both of us are attending " +
                                item.eventName + ", " + "I would like to meet you during this event.";

						// The dialog is shown before the request is queued and handed to both
						// listeners; nothing in this method dismisses it.
						final ProgressDialog pd = new ProgressDialog(getContext());
						pd.setMessage("Please wait");
						pd.show();

						// The source value is the api_user string followed directly by the app_id
						// string, with no separator.
						String apiUser = getContext().getString(AppResources.Strings.api_user) + getContext().getString(AppResources.Strings.app_id);

						Map<String, String> params = new HashMap<String, String>();
						// For user id 7 this sends "encode_7_" followed by the user's encodeUser
						// value.
						params.put("user", "encode_" + userinfo.id +"_"+ userinfo.encodeUser);
						params.put("key", getContext().getString(AppResources.Strings.api_key));
						params.put("meinfo", "MEINFO_KEY_PLACEHOLDER");
						params.put("action", "connect");
						params.put("source", apiUser);

						// Receiver and event id travel twice, in the URL query above and in these
						// POST parameters.
						params.put("receiver", item.id);
						params.put("attendFlag", "1");
						params.put("event_id", item.eventId);
						params.put("connectStatus", "0");
						params.put("message", connectMessage);

						ConnectRequest gsonObjRequest = new ConnectRequest(VisitorListAdapter.this, url, params,
								new ConnectResponseListener(VisitorListAdapter.this, pd, item),  new ConnectErrorListener(VisitorListAdapter.this, pd));

						// Queued under the tag "visitor_connect".
						AppController.getInstance().addToRequestQueue(gsonObjRequest, "visitor_connect");

						// This redraw happens immediately, before any reply, so the row still
						// shows the item's old connectStatus until a listener changes it.
						notifyDataSetChanged();
					}
				}else{
					Toast.makeText(getContext(), "Please enable your Internet connection to connect", Toast.LENGTH_SHORT).show();

				}
			}
		});
		return vi;
	}

	/**
	 * Holds the views found in one inflated row; it is attached to that row as its tag.
	 */
	static final class VisitorViewHolder {
		TextView name;
		ImageView profilePic;
		TextView company;
		TextView designation;
		ImageView connectButton;
		ImageView profilePicLarge;
		LinearLayout visitorProfile;
	}
	/**
	 * Query string of the most recent connect request; each connect tap overwrites it.
	 */
	String requestQuery;
	String errorWhat, errorWhy;
}
