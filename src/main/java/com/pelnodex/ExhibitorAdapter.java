/*
 * Binds ExhibitorItem entries to list rows and lets each row send a contact request. getView fills
 * in the text, logo and contact icon. The icon's click handler builds a URL and POST parameters
 * from the logged-in UserInfo and the item, shows a progress dialog, and queues a
 * UserAgentPostRequest. The adapter, dialog and item go to that request and to its
 * ContactRequestListener and ContactRequestErrorListener, which run when the server answers.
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
import com.activity.Fragment.ContactRequestErrorListener;
import com.activity.Fragment.ContactRequestListener;
import com.activity.Fragment.UserAgentPostRequest;
import com.app.res.AppResources;
import com.squareup.picasso.Picasso;
import com.syravel.events.ExhibitorItem;
import com.syravel.events.UserInfo;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter with one exhibitor per row. The contact button sends the exhibitor a contact
 * request, and its icon shows whether one was sent.
 */
public final class ExhibitorAdapter extends ArrayAdapter<ExhibitorItem> {
	public String errorField, errorReason;
	private int layoutResId;
	private LayoutInflater inflater;

	public ExhibitorAdapter(Context context, int layoutResId, List<ExhibitorItem> exhibitors) {
		super(context, layoutResId, exhibitors);
		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final ExhibitorItem item = getItem(position);
		// A new row is inflated on every call, so any text view skipped below keeps the text its
		// layout defines.
		final View vi = inflater.inflate(layoutResId, parent, false);
		TextView title = (TextView) vi.findViewById(AppResources.Id.title);
		TextView booth = (TextView) vi.findViewById(AppResources.Id.location);
		TextView content = (TextView) vi.findViewById(AppResources.Id.content);
		ImageView logo = (ImageView) vi.findViewById(AppResources.Id.profile_pic);
		ImageView connectButton = (ImageView) vi.findViewById(AppResources.Id.connect_btn);

		title.setText(item.name);
		if (StringUtils.isNotEmpty(item.booth)) {
			// A booth of A12 shows as "Booth# A12".
			booth.setText("Booth# " + item.booth);
		}
		if (StringUtils.isNotEmpty(item.description)) {
			content.setText(item.description);
		}
		if (StringUtils.isNotEmpty(item.logo)) {
			// Picasso shows profile_demo until the logo URL has loaded.
			Picasso.with(getContext()).load(item.logo).placeholder(AppResources.Drawable.profile_demo).into(logo);
		}
		// Only "1" counts as sent.
		connectButton.setImageResource("1".equals(item.connectStatus)
				? AppResources.Drawable.exhibitor_chk : AppResources.Drawable.exhibitor_unchk);
		connectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// connectStatus is read at tap time, not when the row was bound, so a change to
				// the item since binding is respected.
				if ("1".equals(item.connectStatus)) {
					Toast.makeText(getContext(), "Already sent", Toast.LENGTH_SHORT).show();
					return;
				}
				UserInfo userinfo = AppController.getInstance().getLoginDetail();
				// With user id 7, item id 42 and event 3, the query reads
				// "&User=7&ReceiverID=42&EventId=3&action=exhibitorconnect" followed by whatever
				// buildAuthParams returns.
				String url = "https://api.events.example/index.php/v2/auth/?Screen=Exhibitor_list&User=" + userinfo.id
						+ "&ReceiverID=" + item.id + "&EventId=" + userinfo.eventId
						+ "&action=exhibitorconnect" + AppController.getInstance().buildAuthParams("abc");

				final ProgressDialog pd = new ProgressDialog(getContext());
				pd.setMessage("Please wait");
				pd.show();

				Map<String, String> params = new HashMap<String, String>();
				// For user id 7, this is "encode_7_" followed by encodeUser.
				params.put("user", "encode_" + userinfo.id + "_" + userinfo.encodeUser);
				params.put("key", getContext().getString(AppResources.Strings.api_key));
				// The api_user and app_id strings are joined with no separator.
				params.put("source", getContext().getString(AppResources.Strings.api_user) + getContext().getString(AppResources.Strings.app_id));
				params.put("action", "exhibitorconnect");
				params.put("exhibitor", item.id);
				// "1" is the same value that the icon and the tap check treat as already sent.
				params.put("status", "1");
				AppController.getInstance().addToRequestQueue(new UserAgentPostRequest(ExhibitorAdapter.this, url, params,
						new ContactRequestListener(ExhibitorAdapter.this, pd, item),
						new ContactRequestErrorListener(ExhibitorAdapter.this, pd)));
			}
		});
		return vi;
	}
}
