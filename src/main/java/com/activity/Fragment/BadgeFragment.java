/*
 * Shows the signed-in user's event badge: the event's short name and date line, the user's name,
 * designation and company, and QR and bar code images fetched from the server. onCreateView
 * inflates the layout once, keeps it in rootView and calls populateBadge. populateBadge fills the
 * text from MainActivity's eventModel and AppController's login detail, then builds the badge url
 * and hands it to requestBadge. requestBadge queues a CachingRequest whose listener parses
 * data.badge_detail into badgeInfo and loads its image urls with Picasso, while its error listener
 * chooses between the problem view, a Snackbar and the default message. The response and barCode
 * fields are shared by these callbacks to tell whether badge data has ever arrived, and tapping
 * the problem view retries populateBadge.
 */
package com.activity.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.res.AppResources;
import com.baseActivity.BaseActivity;
import com.syravel.events.EventInfo;
import com.syravel.events.Badge;
import com.syravel.events.UserInfo;
import com.network.CachingRequest;
import com.squareup.picasso.Picasso;
import com.network.NetworkUtils;
import com.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A  BadgeFragment class is responsible to show user's qr and bar code which they can
 * scan at the different purpose.
 */

public final class BadgeFragment extends Fragment
{

	/**
	 * An barCodeView for showing user's barcode
	 */
	private ImageView barCodeView;

	/**
	 * An qrCodeView for showing user's qr code
	 */
	private ImageView qrCodeView;

	/**
	 * An response variable for getting responce network call
	 */
	NetworkResponse response;

	/**
	 * An eventInfo object holding the current event's details
	 */
	private EventInfo eventInfo;

	/**
	 * An userProfile object for getting user's profile information
	 */
	private UserInfo userProfile;

	private String sessionId;

	/**
	 * An authToken appended to the badge url
	 */
	private String authToken;

	/**
	 * An userAgent sent with the badge request
	 */
	private String userAgent;


	/**
	 * An dateVenue for showing event date and venue
	 */
	private TextView dateVenue;


	/**
	 * An badgeUrl for getting badge url
	 */
	private String badgeUrl;

	/**
	 * An badgeInfo object for getting Badge model's information
	 */
	private Badge badgeInfo;

	/**
	 * An progressBar to show while getting data from server
	 */
	ProgressBar progressBar;

	/**
	 * An centralHeader for showing user's profile
	 */
	private LinearLayout centralHeader;

	/**
	 * An topHeader for showing event information
	 */
	private LinearLayout topHeader;

	/**
	 * An barCode for getting bar code
	 */
	String barCode = null;
	/**
	 * An badgeLayout for showing badge layout
	 */
	RelativeLayout badgeLayout;

	/**
	 * An problemView for showing problem view
	 */
	View problemView;

	/**
	 * An defaultMessage for showing the default message
	 */
	TextView defaultMessage;
	/**
	 * Kept across view recreations so the layout is inflated and wired only on the first
	 * onCreateView call.
	 */
	private View rootView;
	/**
	 * Looked up in the hosting activity rather than in rootView, and used only as the anchor for
	 * the error Snackbar.
	 */
	private CoordinatorLayout coordinatorLayout;
	private TextView eventShortName;
	private TextView userName;
	private TextView userDesignation;
	private TextView userCompany;

	public BadgeFragment()
	{

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// On a later call the already built view is reused, so nothing is looked up again and no
		// new request is made. It is removed from container before being returned.
		if(rootView != null) {
			container.removeView(rootView);
		}
		else {
			rootView = inflater.inflate(AppResources.Layout.badge, container, false);
			dateVenue = (TextView) rootView.findViewById(AppResources.Id.date_venue);
			problemView =  rootView.findViewById(AppResources.Id.con_problem_view);
			qrCodeView = (ImageView) rootView.findViewById(AppResources.Id.qr_code);
			barCodeView = (ImageView) rootView.findViewById(AppResources.Id.barcode);
			progressBar = (ProgressBar) rootView.findViewById(AppResources.Id.loading_bar_img);
			// These three values are built once per inflation and reused by every badge request:
			// authToken goes into the url and userAgent into the request headers.
			sessionId = AppController.getInstance().buildEventUrl("abc");
			authToken = AppController.getInstance().buildAuthParams("abc");
			userAgent = AppController.getInstance().buildUserAgent("abc");
			badgeLayout = (RelativeLayout) rootView.findViewById(AppResources.Id.badgeLayout);
			topHeader = (LinearLayout) rootView.findViewById(AppResources.Id.topHeader);
			centralHeader = (LinearLayout) rootView.findViewById(AppResources.Id.centralHeader);
			userProfile = AppController.getInstance().getLoginDetail();
			defaultMessage = (TextView) rootView.findViewById(AppResources.Id.defualt_message);
			// getActivity() must be attached here, since this lookup and populateBadge's cast to
			// MainActivity both depend on it.
			coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(AppResources.Id.coordinatorLayout);
			eventShortName = (TextView) rootView.findViewById(AppResources.Id.event_short_name);
			userName = (TextView) rootView.findViewById(AppResources.Id.user_name);
			userCompany = (TextView) rootView.findViewById(AppResources.Id.user_company);
			userDesignation = (TextView) rootView.findViewById(AppResources.Id.user_designation);
			// Runs before the click listener and badgeInfo below are set up. The response listener
			// writes into badgeInfo, so badgeInfo must exist before any response is delivered.
			populateBadge();

			problemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry only when the network is back: hide the problem view, show the badge
					// area and fetch again. Otherwise the problem view stays up and the loading
					// bar, badge and default message are hidden.
					if (NetworkUtils.isNetworkAvailable(getContext())) {
						if (problemView.getVisibility() == View.VISIBLE)
							problemView.setVisibility(View.GONE);
						if (badgeLayout.getVisibility() == View.GONE)
							badgeLayout.setVisibility(View.VISIBLE);
						populateBadge();
					} else {
						if (progressBar.getVisibility() == View.VISIBLE)
							progressBar.setVisibility(View.GONE);
						if (badgeLayout.getVisibility() == View.VISIBLE)
							badgeLayout.setVisibility(View.GONE);
						defaultMessage.setVisibility(View.GONE);
						if (problemView.getVisibility() == View.GONE)
							problemView.setVisibility(View.VISIBLE);
					}
				}
			});
			badgeInfo = new Badge();
		}
		return rootView;
	}


	void populateBadge()
	{
		// The loading bar stays visible until a response or error callback, or the signed-out
		// branch, hides it.
		progressBar.setVisibility(View.VISIBLE);
		eventInfo = ((MainActivity) getActivity()).eventModel;
		//fetch event data from object
		if (eventInfo != null )
		{
			// Event fields that are empty hide their view instead of leaving it blank. If
			// eventInfo is null, the event views keep their previous contents.
			if (StringUtils.isNotEmpty(eventInfo.shortName))
				eventShortName.setText(eventInfo.shortName);
			else
				eventShortName.setVisibility(View.GONE);
			// With dates "D", venue "V", city "C" and a non-empty country, the line reads "D V,
			// C". Without a venue it reads "D, C", and if city or country is empty it reads just
			// "D". The country is checked but never shown, and empty dates leave the text
			// untouched.
			if (StringUtils.isNotEmpty(eventInfo.dates))
			{
				if (StringUtils.isNotEmpty(eventInfo.city) && StringUtils.isNotEmpty(eventInfo
						.country))

				{
					if (StringUtils.isNotEmpty(eventInfo.venue))
					{
						dateVenue.setText(eventInfo.dates + " " + eventInfo.venue + ", " + eventInfo
								.city);

					} else
					{
						dateVenue.setText(eventInfo.dates + ", " + eventInfo.city);

					}

				} else
				{
					dateVenue.setText(eventInfo.dates);
				}

			}

		}
		// Read again here rather than taken from userProfile, so each call to populateBadge uses
		// the current login.
		UserInfo loginDetail = AppController.getInstance().getLoginDetail();
		if (loginDetail != null)
		{
			if (StringUtils.isNotEmpty(loginDetail.name))
				userName.setText(loginDetail.name);
			else
				userName.setVisibility(View.GONE);

			if (StringUtils.isNotEmpty(loginDetail.designation))
				userDesignation.setText(loginDetail.designation);
			else
				userDesignation.setVisibility(View.GONE);

			if (StringUtils.isNotEmpty(loginDetail.company))
				userCompany.setText(loginDetail.company);
			else
				userCompany.setVisibility(View.GONE);
		} else
		{
			// Nobody is signed in, so there is no badge to ask for: the default message shows.
			progressBar.setVisibility(View.GONE);
			badgeLayout.setVisibility(View.GONE);
			defaultMessage.setVisibility(View.VISIBLE);
			return;
		}
		//prepare url for network call
		badgeUrl = "https://api.events.example/index.php/v2/get?type=user&id=" +loginDetail.id + "&key=" + getString(AppResources.Strings.api_key) + "&badge=true&ctoken=" + loginDetail.encodeUser + authToken;
		// Only when online is the cached entry for this url removed. Offline, the same request is
		// still queued and the cache entry is left in place.
		if (NetworkUtils.isNetworkAvailable(getContext()))
		{
			// drop any cached response so the badge is fetched fresh
			try
			{
				// Any exception from the cache is only printed, so the request below is still
				// made.
				if (AppController.getInstance().getRequestQueue().getCache().get(badgeUrl) != null)
					AppController.getInstance().getRequestQueue().getCache().remove(badgeUrl);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			requestBadge(badgeUrl);
		}else{
			requestBadge(badgeUrl);
		}


	}

	/**
	 * Request Cache Data from the url which are passed as parameter
	 *
	 * @param urlString An urlString which are used for network request
	 */
	private void requestBadge(String urlString)
	{
		AppController.getInstance().getRequestQueue().getCache().get(urlString);
		CachingRequest req = new CachingRequest(urlString, 60000L, new Response.Listener<NetworkResponse>()
		{
			@Override
			public void onResponse(NetworkResponse entry)
			{
				try
				{
					if (entry != null)
					{
						// Remembered so the error listener can tell that at least one response
						// arrived and show a Snackbar instead of the problem view.
						response = entry;
						// HttpHeaderParser takes the charset from the Content-Type header. An
						// unknown charset name throws UnsupportedEncodingException, which the
						// outer catch turns into the default message.
						String data = new String(entry.data, HttpHeaderParser.parseCharset(entry.headers));
						JSONObject dataObject = null;
						try
						{
							// Parse errors are only logged and leave dataObject or badgeData null.
							// That falls into the empty-badge branch below.
							dataObject = new JSONObject(data).getJSONObject("data");
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						JSONArray badgeData = null;
						try
						{
							if (dataObject != null)
								badgeData = dataObject.getJSONArray("badge_detail");
						} catch (JSONException e)
						{
							e.printStackTrace();
						}

						// A missing "data" object, a missing "badge_detail" array or an empty
						// array all end here. Whatever its earlier state, the default message ends
						// up visible and the badge and loading bar are hidden.
						if (badgeData == null || badgeData.length() == 0)
						{
							if (badgeLayout.getVisibility() == View.VISIBLE)
								badgeLayout.setVisibility(View.GONE);
							if (defaultMessage.getVisibility() == View.VISIBLE)
								defaultMessage.setVisibility(View.GONE);
							if (defaultMessage.getVisibility() == View.GONE)
								defaultMessage.setVisibility(View.VISIBLE);
							if (progressBar.getVisibility() == View.VISIBLE)
								progressBar.setVisibility(View.GONE);
						} else
						{
							// Each entry overwrites the same badgeInfo and barCode fields, so with
							// two entries only index 1's images are shown.
							for (int i = 0; i < badgeData.length(); i++)
							{
								JSONObject badgeEntry = null;
								try
								{
									badgeEntry = badgeData.getJSONObject(i);
								} catch (JSONException e)
								{
									e.printStackTrace();
								}

								String badgeId = null;
								try
								{
									badgeId = badgeEntry.getString("badge_id");
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
								badgeInfo.badgeId = badgeId;
								String qrCode = null;
								try
								{
									qrCode = badgeEntry.getString("qr_code");
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
								badgeInfo.qrCode = qrCode;
								try
								{
									// barCode is a field rather than a local so the error listener
									// can check whether a bar code was ever received.
									barCode = badgeEntry.getString("bar_code");
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
								badgeInfo.barCode = barCode;
							}
							if (centralHeader.getVisibility() == View.GONE)
								centralHeader.setVisibility(View.VISIBLE);
							if (topHeader.getVisibility() == View.GONE)
								topHeader.setVisibility(View.VISIBLE);
							if (progressBar.getVisibility() == View.VISIBLE)
								progressBar.setVisibility(View.GONE);
							if (badgeLayout.getVisibility() == View.GONE)
								badgeLayout.setVisibility(View.VISIBLE);
							// The QR image is decoded as RGB_565, which uses 16 bits per pixel and
							// has no alpha. The bar code uses Picasso's default config.
							Picasso.with(getContext()).load(badgeInfo.qrCode).config(Bitmap.Config.RGB_565).into(qrCodeView);
							Picasso.with(getContext()).load(badgeInfo.barCode).into(barCodeView);
						}
					}
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();

					if (badgeLayout.getVisibility() == View.VISIBLE)
						badgeLayout.setVisibility(View.GONE);
					if (defaultMessage.getVisibility() == View.GONE)
						defaultMessage.setVisibility(View.VISIBLE);
					if (progressBar.getVisibility() == View.VISIBLE)
						progressBar.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				String errorMessage = BaseActivity.getErrorMessage(error);
				// The problem view is shown only when the device is offline and no response has
				// ever arrived. Any other error shows its message in a Snackbar over the
				// activity's coordinator layout.
				if (!NetworkUtils.isNetworkAvailable(getContext()) && response == null)
				{
					if (progressBar.getVisibility() == View.VISIBLE)
						progressBar.setVisibility(View.GONE);
					if (badgeLayout.getVisibility() == View.VISIBLE)
						badgeLayout.setVisibility(View.GONE);
					defaultMessage.setVisibility(View.GONE);
					if (problemView.getVisibility() == View.GONE)
						problemView.setVisibility(View.VISIBLE);
				} else
				{
					Snackbar.make(coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG).show();
				}
				// Runs after either branch above. If no bar code has been parsed yet, the default
				// message is also shown. For example, on a first launch while offline, both the
				// problem view and the default message end up visible.
				if (barCode == null)
				{
					if (badgeLayout.getVisibility() == View.VISIBLE)
						badgeLayout.setVisibility(View.GONE);
					if (defaultMessage.getVisibility() == View.GONE)
						defaultMessage.setVisibility(View.VISIBLE);
					if (progressBar.getVisibility() == View.VISIBLE)
						progressBar.setVisibility(View.GONE);
				}
			}
		})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				// A new map is built on each call and holds only the User-Agent header, with the
				// value from onCreateView.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", userAgent);
				return headers;
			}
		};

		//adding request to request queue
		AppController.getInstance().addToRequestQueue(req);

	}



	@Override
	public void onResume()
	{
		// Reports a screen view named from fetchPackageName's result followed by ",Badge" each
		// time the fragment resumes, before the superclass's onResume runs.
		AppController.getInstance().sendScreenView(AppController.getInstance().fetchPackageName("abc") + ","
				+"Badge");

		super.onResume();
	}

}
