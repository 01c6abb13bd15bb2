/*
 * Builds one row per AgendaDelegate held by the ArrayAdapter, filling name, location and
 * description, a circular profile photo and a follow button. The photo goes through up to three
 * Picasso attempts, each started from the previous one's onError. Tapping the follow button of a
 * speaker not yet followed shows a progress dialog, builds a URL and a parameter map from the
 * signed-in UserInfo and the speaker, and queues a FollowRequest whose response and error
 * listeners share that dialog. Nothing in a row is reused between calls.
 */
package com.pelnodex;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.app.res.AppResources;
import com.syravel.events.AgendaDelegate;
import com.syravel.events.UserInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.utils.CircleTransform;
import com.utils.StringUtils;

import app.transform.CropCircleTransformation;

import java.util.HashMap;
import java.util.Map;

/**
 * List adapter with one speaker per row. The follow button's icon reflects connectStatus, and
 * the button can be hidden for the whole list.
 */
public final class SpeakerListAdapter extends ArrayAdapter<AgendaDelegate> {
	String errorWhat, errorWhy;
	/**
	 * The row layout given to the constructor; every getView inflates it anew.
	 */
	private int layoutResId;
	private LayoutInflater inflater;
	private boolean hideConnectButton;

	/**
	 * textViewResId is the row layout inflated for each item, not a text view id. hideButton
	 * applies to every row alike.
	 */
	public SpeakerListAdapter(Context context, int textViewResId,
                                boolean hideButton) {
		// ArrayAdapter(Context, int) starts with no items; rows exist only after items are added
		// through ArrayAdapter's own methods, which getItem then reads.
		super(context, textViewResId);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.hideConnectButton = hideButton;
		this.layoutResId = textViewResId;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// item is final so the anonymous photo callbacks and the click listener below can still
		// read it after getView returns.
		final AgendaDelegate item = getItem(position);
		SpeakerViewHolder speakerViewHolder;

		// A new row is inflated on every call and convertView is ignored, so the holder set as the
		// tag is never read back and every row is bound from scratch.
		final View vi = inflater.inflate(layoutResId, parent, false);
		speakerViewHolder = new SpeakerViewHolder();

		speakerViewHolder.title = (TextView) vi
				.findViewById(AppResources.Id.title);
		speakerViewHolder.profilePic = (ImageView) vi
				.findViewById(AppResources.Id.profile_pic);
		speakerViewHolder.location = (TextView) vi
				.findViewById(AppResources.Id.location);
		speakerViewHolder.content = (TextView) vi
				.findViewById(AppResources.Id.content);
		speakerViewHolder.connectButton = (ImageView) vi
				.findViewById(AppResources.Id.connect_btn);
		// getView itself never reads this tag back.
		vi.setTag(speakerViewHolder);

		// An empty name, location or description leaves the layout's default text in place rather
		// than clearing it.
		if (StringUtils.isNotEmpty(item.name)) {
			speakerViewHolder.title.setText(item.name);
		}
		if (StringUtils.isNotEmpty(item.location)) {
			speakerViewHolder.location.setText(item.location);
		}
		if (StringUtils.isNotEmpty(item.description)) {
			speakerViewHolder.content.setText(item.description);
		}
		// The button is only ever hidden here, never shown; because the row is freshly inflated,
		// it otherwise keeps the layout's own visibility.
		if (hideConnectButton)
			speakerViewHolder.connectButton.setVisibility(View.GONE);

        // The attempts run in order. First comes the URL with "?type=large" appended, cropped to a
        // circle. If that fails, the URL without the suffix is loaded after the http-to-https
        // replacement, with CircleTransform. If that also fails, the URL exactly as stored is
        // loaded, resized to 120 by 120 with the profile_demo placeholder.
        if (StringUtils.isNotEmpty(item.profilePicture)) {
            Picasso.with(getContext())
                    .load(item.profilePicture + "?type=large")
                    .transform(new CropCircleTransformation())
                    .into(
                            speakerViewHolder.profilePic,
                            new Callback() {

                                // Nothing to do on success; the image is already in the view.
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    String logoImageUrl = item.profilePicture;
                                    // String.replace changes every occurrence of "http" in the
                                    // URL, not only the scheme's.
                                    if (logoImageUrl.contains("http")) {
                                        logoImageUrl = logoImageUrl.replace("http",
                                                "https");
                                    }
                                    Picasso.with(getContext())
                                            .load(logoImageUrl)
                                            .transform(new CircleTransform())
                                            .into(
                                                    speakerViewHolder.profilePic,
                                                    logoImageCallback);
                                }

                                // This is a field of the anonymous callback so that onError above
                                // can pass it on. Its own onError is the last fallback and chains
                                // nothing further.
                                Callback logoImageCallback = new Callback() {

                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        // No callback is passed, so no further attempt follows
                                        // this one; the placeholder shows while it loads.
                                        Picasso.with(getContext())
                                                .load(item.profilePicture)
                                                .transform(new CircleTransform())
                                                .resize(120, 120)
                                                .placeholder(
                                                        AppResources.Drawable
                                                                .profile_demo)
                                                .into(speakerViewHolder.profilePic);
                                    }
                                };
                            });
        }

        // Only "1" counts as followed and any other non-empty value shows the unchecked icon. An
        // empty status leaves the layout's default icon.
        if (StringUtils.isNotEmpty(item.connectStatus)) {
            if (item.connectStatus.equals("1")) {
                speakerViewHolder.connectButton
                        .setImageResource(AppResources.Drawable.exhibitor_chk);
            } else {
                speakerViewHolder.connectButton
                        .setImageResource(AppResources.Drawable.exhibitor_unchk);
            }
        }

        // The listener reads item.connectStatus at click time, not at bind time, so it acts on the
        // status the item holds when tapped.
        speakerViewHolder.connectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty status makes the click do nothing.
                if (StringUtils.isNotEmpty(item.connectStatus)) {
                    // A speaker already followed only gets a toast; no request is sent.
                    if (item.connectStatus.equals("1")) {
                        Toast.makeText(getContext(),
                                "Already following",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The signed-in user supplies the id, eventId and encodeUser used in the
                        // URL and parameters below.
                        UserInfo userinfo = AppController.getInstance()
                                .getLoginDetail();

                        // meInfo is appended directly after the action parameter; no separator is
                        // added here.
                        String meInfo = AppController.getInstance().buildAuthParams("abc");
                        // Values are concatenated as they are, with no URL encoding. For example,
                        // user 42, speaker 7 and event 3 give
                        // "?Screen=Exhibitor_list&User=42&ReceiverID=7&EventId=3&action=speakerconnect"
                        // followed directly by meInfo.
                        String followRequestQuery = "?Screen=Exhibitor_list&User=" + userinfo.id
                                + "&ReceiverID=" + item.id + "&EventId=" + userinfo.eventId
                                + "&action=speakerconnect" + meInfo;

                        // The query already begins with "?", so it is appended straight to the
                        // auth path.
                        String url = "https://api.events.example/index.php/v2/auth/" + followRequestQuery;
                        AppController.getInstance().getAppVersion("abc");


                        // The dialog is closed only by FollowResponseListener on status "1" or
                        // "0", or by FollowErrorListener. Any other status leaves it showing.
                        final ProgressDialog pd = new ProgressDialog(getContext());
                        pd.setMessage("Please wait");
                        pd.show();

                        // source is the api_user string immediately followed by app_id, with no
                        // separator.
                        String apiUser = getContext().getString(AppResources.Strings.api_user) + getContext().getString(AppResources.Strings.app_id);
                        // A HashMap, so the parameters carry no fixed order.
                        Map<String, String> params = new HashMap<String, String>();
                        // The user value has the form "encode_<userId>_<authKey>", e.g. user 42
                        // with key k9 gives "encode_42_k9".
                        params.put("user", "encode_" + userinfo.id +"_"+ userinfo.encodeUser);
                        params.put("key", getContext().getString(AppResources.Strings.api_key));
                        params.put("action", "speaker");
                        params.put("source", apiUser);
                        // item.id is sent twice: here as speaker_id and in the URL as ReceiverID.
                        params.put("speaker_id", item.id);

                        // Both listeners get the same dialog so either one can close it. The item
                        // goes to the success listener so it can be marked as followed.
                        FollowRequest gsonObjRequest = new FollowRequest(
                                SpeakerListAdapter.this,
                                url,
                                params,
                                new FollowResponseListener(SpeakerListAdapter.this, pd, item), new FollowErrorListener(SpeakerListAdapter.this, pd));

                        // Adding JsonObject request to request queue
                        AppController.getInstance().addToRequestQueue(gsonObjRequest);

					}
				}
			}
		});
		// The row is returned at once; the photo loads and the follow request finish later on
		// their own callbacks.
		return vi;
	}

	/**
	 * Child views of one row, looked up again on every getView call.
	 */
	static final class SpeakerViewHolder {
		TextView title;
		ImageView profilePic;
		TextView location;
		TextView content;
		ImageView connectButton;
	}

}
