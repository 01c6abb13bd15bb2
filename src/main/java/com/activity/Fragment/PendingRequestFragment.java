/*
 * Lists pending connections from the sender section of a web API, 30 rows a page, and adds pages
 * as the user scrolls to the end. onCreateView builds the view once, keeps it for later calls and
 * starts the first fetch when a user id is known. fetchPendingRequests builds the page URL and
 * hands it to requestPendingList. Its callbacks turn the JSON into ConnectionItem rows in
 * pendingList, which the adapter shows, and switch the loading, list, empty and problem views.
 * pageNumber and hasMorePages carry the paging state between the scroll listener, the callbacks,
 * refresh and activity results.
 */
package com.activity.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.activity.AppController;
import com.pelnodex.ConnectionRequestAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.res.AppResources;
import com.baseActivity.BaseActivity;
import com.google.gson.Gson;
import com.syravel.events.ConnectionItem;
import com.syravel.events.ConnectionsResponse;
import com.syravel.events.ConnectionsResponse.ConnectionsData.Connections.PendingConnections.PendingSender.PendingConnection;
import com.syravel.events.UserInfo;
import com.network.CachingRequest;
import com.network.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PendingRequestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
	private LinearLayoutManager layoutManager;

	private int visibleItemCount;

	private int firstVisiblePosition;

	/**
	 * Despite its name, this holds the adapter's total item count, read from getItemCount in
	 * onScrolled.
	 */
	private int lastVisiblePosition;

	/**
	 * List requests are queued under this tag, and onStop cancels them by it.
	 */
	private String requestTag = "request json";

	/**
	 * Rows shown by the adapter. Each page appends to it, and a refresh or result 1042 clears it.
	 */
	private ArrayList<ConnectionItem> pendingList;

	private ConnectionRequestAdapter adapter;

	/**
	 * Package-visible so HideViewsRunnable can hide it.
	 */
	RecyclerView recyclerView;

	private UserInfo currentUser;

	/**
	 * The 1-based page to request next. Scrolling advances it, refresh and result 1042 reset it to
	 * 1, and an error other than a timeout on a later page steps it back.
	 */
	private int pageNumber = 1;

	/**
	 * HideViewsRunnable shows this on a first-load connection error, and tapping it retries the
	 * current page.
	 */
	protected View problemView;

	private String eventQuery;

	private String authParams;

	private String userAgent;

	private Context context;

	private View footerView;

	/**
	 * Package-visible so HideViewsRunnable can hide it.
	 */
	LinearLayout loadingBar;

	/**
	 * Set from each page. It is true only when that page held the full 30 rows and the next one is
	 * not yet requested, and only then can scrolling request another page.
	 */
	private boolean hasMorePages;

	private View rootView;
	
	private LinearLayout noRequestLayout;


	private ConnectionsResponse pendingResponse;
	
	String responseBody;

	private Gson gson;

	/**
	 * Replaced by a new item for each row of a page.
	 */
	ConnectionItem currentPendingRequest;

	private CoordinatorLayout coordinatorLayout;

	SwipeRefreshLayout refreshLayout;

	/**
	 * Cancelled in onStop together with requestTag.
	 */
	private final String cancelTag = "confirm_reqest";
	
	/**
	 * Set at the start of every success callback. While it is still null, a "No Internet
	 * connection." error switches to the problem view.
	 */
	NetworkResponse lastResponse = null;

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// A view built before is reused. It is removed from container so that returning it again
		// can attach it, and the setup below runs only once.
		if (rootView != null)
		{
			container.removeView(rootView);
		}
		else
		{
			pendingList = new ArrayList<ConnectionItem>();
			rootView = inflater.inflate(AppResources.Layout.swipe_tab, null);
			recyclerView = (RecyclerView) rootView.findViewById(AppResources.Id.list_by_recycler);
			adapter = new ConnectionRequestAdapter(getActivity(), "pending_request", pendingList);
			layoutManager = new LinearLayoutManager(getContext());
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);
			problemView = rootView.findViewById(AppResources.Id.con_problem_view);
			refreshLayout = (SwipeRefreshLayout) rootView.findViewById(AppResources.Id.refresh_layout);
			refreshLayout.setColorSchemeResources(AppResources.Color.colorPrimary,AppResources.Color.grey_dark);
			noRequestLayout = (LinearLayout) rootView.findViewById(AppResources.Id.layout_no_request);
			refreshLayout.setOnRefreshListener(this);
			// These values are built once per view. authParams is appended to every request URL,
			// and userAgent is sent as a header.
			eventQuery = AppController.getInstance().buildEventUrl("abc");
			authParams = AppController.getInstance().buildAuthParams("abc");
			userAgent = AppController.getInstance().buildUserAgent("abc");
			context = getContext();
			footerView = View.inflate(context, AppResources.Layout.view_footerloading, null);
			loadingBar = (LinearLayout) rootView.findViewById(AppResources.Id.loading_bar);
			coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(AppResources.Id.coordinatorLayout);
			pendingResponse = new ConnectionsResponse();
			gson = new Gson();
			pageNumber = 1;
			currentUser = AppController.getInstance().getLoginDetail();
			// The URL needs currentUser.id. With no signed-in user, the empty-state layout shows
			// and the loading bar hides, and nothing is fetched.
			if (currentUser != null && currentUser.id != null)
			{
				fetchPendingRequests();
			}
			else
			{
				if (noRequestLayout.getVisibility() == View.GONE)
				{
					noRequestLayout.setVisibility(View.VISIBLE);
				}
				if (loadingBar.getVisibility() == View.VISIBLE)
				{
					loadingBar.setVisibility(View.GONE);
				}
			}
			// A tap hides the problem view and requests the current pageNumber again.
			problemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (problemView.getVisibility() == View.VISIBLE)
					{
						problemView.setVisibility(View.GONE);
					}
					fetchPendingRequests();
				}
			});


			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
			{

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState)
				{
					super.onScrollStateChanged(recyclerView, newState);
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy)
				{
					super.onScrolled(recyclerView, dx, dy);
					// load the next page once the end of the list is reached
					firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
					lastVisiblePosition = layoutManager.getItemCount();
					visibleItemCount = layoutManager.getChildCount();
					// A page is requested only when the previous one was full. For example, first
					// 0 and 10 visible give the request when last reaches 10, and pageNumber goes
					// from 1 to 2. hasMorePages stays false until that page is answered.
					if (hasMorePages)
					{
						if (lastVisiblePosition == firstVisiblePosition + visibleItemCount)
						{
							// Cleared before fetching so that the repeated onScrolled calls made
							// while at the end queue only one request.
							hasMorePages = false;
							pageNumber = pageNumber + 1;
							fetchPendingRequests();
							if (loadingBar.getVisibility() == View.GONE)
							{
								loadingBar.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
		}
		return rootView;
	}

	private void fetchPendingRequests()
    {
        // max_result=30 matches the 30-row test that sets hasMorePages. getString needs the
        // fragment to be attached.
        String url = "https://api.service.example/index.php/v2/get?type=user&id=" + currentUser.id + "&key=" + getString(AppResources.Strings.api_key) + "&connect=sender&max_result=30&page=" + pageNumber + authParams;
		// When online, any cached entry for this exact URL is removed before the request is sent.
		// When offline, the entry is kept and the request is still sent.
		if (NetworkUtils.isNetworkAvailable(getContext()))
		{
			if(AppController.getInstance().getRequestQueue().getCache().get(url) != null)
				AppController.getInstance().getRequestQueue().getCache().remove(url);
			requestPendingList(url);
		}
		else
		{
			requestPendingList(url);
		}
    }

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1042 reloads from page 1 when online, and is ignored when offline.
		if (resultCode == 1042)
		{
			if (NetworkUtils.isNetworkAvailable(getContext()))
			{
				pageNumber = 1;
				if (loadingBar.getVisibility() == View.VISIBLE)
				{
					loadingBar.setVisibility(View.GONE);
				}
				// Rows are cleared and the list is hidden until the first page arrives, as
				// onRefresh also does.
				pendingList.clear();

				if (recyclerView.getVisibility() == View.VISIBLE)
				{
					recyclerView.setVisibility(View.GONE);
				}
				fetchPendingRequests();
			}
		}
	}

	/**
	 * Gives hh:mm when the parsed time falls on the device's current day. Otherwise it gives the
	 * two-digit day and the full month name in the default locale, such as "05 March" for day 05
	 * of month 03. An input that fails with a ParseException leaves date as the current time, so
	 * it shows as today's hh:mm.
	 */
	private static String formatDate(final String inputTime)
	{
		String time = null;
		String con2 = null;
		String tempString = null;
		Date date = null;
		SimpleDateFormat inputPattern = new SimpleDateFormat("yyy-MM-dd hh:mm:ss");
		date = new Date();
		try
		{
			date = inputPattern.parse(inputTime);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		con2 = new SimpleDateFormat("yyyy-MM-dd").format(date);
		Date date2 = new Date();
		tempString = new SimpleDateFormat("yyyy-MM-dd").format(date2);
		// Only the yyyy-MM-dd strings are compared, so any time on the same calendar day counts as
		// today.
		if (tempString == con2 || tempString.equals(con2))
		{
			con2 = new SimpleDateFormat("hh:mm").format(date);
			time = con2;
		}
		else
		{
			SimpleDateFormat sdfMounth = new SimpleDateFormat("MM");

			String curMountStr = sdfMounth.format(date);

			DateFormatSymbols dfs = new DateFormatSymbols();

			String months[] = dfs.getMonths();

			int mounth = Integer.parseInt(curMountStr);

			// getMonths is 0-based, so month "03" becomes index 2.
			mounth = mounth - 1;

			String monthStr = months[mounth];
			con2 = new SimpleDateFormat("dd").format(date);
			con2 = con2 + " " + monthStr;
			time = con2;
		}
		return time;
	}

	@Override
	public final void onStop()
	{
		// Requests queued under either tag are cancelled when the fragment stops.
		AppController.getInstance().cancelPendingRequests(cancelTag);
		AppController.getInstance().cancelPendingRequests(requestTag);
		super.onStop();
	}

	@Override
	public final void onSaveInstanceState(final Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		setUserVisibleHint(true);
	}

	@Override
	public final void onResume()
	{
		String label = AppController.getInstance().fetchPackageName("abc")+",Pending Request";
		AppController.getInstance().sendScreenView(label);
		super.onResume();
	}

	private void requestPendingList(String url)
	{

		// The success listener parses a page and appends its rows. The error listener restores the
		// views and adjusts paging. The request is queued under requestTag.
		CachingRequest listRequest = new CachingRequest(url, 60000L, new Response.Listener<NetworkResponse>()

		{

			@Override
    		public void onResponse(final NetworkResponse response)
			{

				try
				{
					// Recorded before anything else, so a later error knows a response has already
					// come in and does not switch to the problem view.
					lastResponse = response;

					if (response == null)
						return;

					try
					{
						responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();

					}

					// A body whose data, connections or sender part is missing throws here or
					// below. The outer catch then drops the page without changing any view or
					// indicator.
					pendingResponse = gson.fromJson(responseBody, ConnectionsResponse.class);

					String status = pendingResponse.data.status;

					// Only a status equal to the string "true" is handled. Any other status leaves
					// the list, views and paging as they were.
					if (status.equals("true"))
					{
						ConnectionsResponse.ConnectionsData.Connections.PendingConnections.PendingSender pendingSender = pendingResponse.data.connections.pending.sender;
						List<PendingConnection> listObjectSender = pendingSender.details;

						// An empty page ends paging and the loading, and shows the empty-state
						// layout only when no rows are loaded. An empty later page leaves the rows.
						if (listObjectSender.size() == 0)
						{
							hasMorePages = false;
							if (pendingList.size() == 0)
							{
								if (noRequestLayout.getVisibility() == View.GONE)
								{
									noRequestLayout.setVisibility(View.VISIBLE);
								}
							}
							if (refreshLayout.isRefreshing())
							{
								refreshLayout.setRefreshing(false);
							}
							if (loadingBar.getVisibility() == View.VISIBLE)
							{
								loadingBar.setVisibility(View.GONE);
							}
						}
						else
						{
							// A full page of 30 means another page may exist. For example, 30 rows
							// set hasMorePages and 12 rows clear it.
							if (listObjectSender.size() < 30)
							{
								hasMorePages = false;
							}
							else
							{
								hasMorePages = true;
							}
							for (PendingConnection pendingObj : listObjectSender)
							{
								// Each field is copied inside its own try, so a failing field
								// leaves that field unset but the row is still added.
								currentPendingRequest = new ConnectionItem();
								try
								{

									currentPendingRequest.name = pendingObj.name;
								}
								catch (Exception e1)
								{
									e1.printStackTrace();
								}
								try
								{
									currentPendingRequest.connectionId = pendingObj.connectId;
								}
								catch (Exception e2)
								{
									e2.printStackTrace();
								}

								try
								{
									currentPendingRequest.profilePicture = pendingObj.profilePicture;
								}
								catch (Exception e3)
								{
									e3.printStackTrace();
								}
								try
								{
									currentPendingRequest.title = pendingObj.title;
								}
								catch (Exception e4)
								{
									e4.printStackTrace();
								}
								try
								{
									currentPendingRequest.lastMessage = pendingObj.lastMessage;
								}
								catch (Exception e5)
								{
									e5.printStackTrace();
								}
								String requestDate = null;
								try
								{
									// Any exception from formatDate leaves this row's date null.
									requestDate = formatDate(pendingObj.lastMessageDate);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								currentPendingRequest.date = requestDate;
								pendingList.add(currentPendingRequest);
							}
							// The whole list is notified once after the page is appended. Then the
							// list is shown and both loading indicators stop.
							adapter.notifyDataSetChanged();
							if (recyclerView.getVisibility() == View.GONE)
							{
								recyclerView.setVisibility(View.VISIBLE);
							}
							if (loadingBar.getVisibility() == View.VISIBLE)
							{
								loadingBar.setVisibility(View.GONE);
							}
							if (refreshLayout.isRefreshing())
							{
								refreshLayout.setRefreshing(false);
							}
						}
					}
				}
				catch (Exception e)
				{
					// a response that cannot be read is dropped
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				String errorMessage =BaseActivity.getErrorMessage(error);
				// The refresh spinner and the loading bar stop, and the list that a refresh or result
				// 1042 hid shows again.
				refreshLayout.setRefreshing(false);
				loadingBar.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				// The problem view replaces the list only for the no-connection message and only
				// if no response has arrived since the view was built.
				if(errorMessage.equals("No Internet connection.")&&lastResponse == null)
				{
					getActivity().runOnUiThread(new HideViewsRunnable(PendingRequestFragment.this));
				}
				// For errors of this class, on a later page, the same page is requested again.
				// After any other error on a later page, pageNumber steps back so that the next
				// scroll to the end asks for it again.
				if (error instanceof com.android.volley.TimeoutError)
				{
					if(pageNumber > 1)
					{
						fetchPendingRequests();
					}
				}
				else if (pageNumber > 1)
				{
					pageNumber = pageNumber-1;
					hasMorePages = true;
				}
			}
		})

		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> params = new HashMap<String, String>();
				String version = AppController.getInstance().getAppVersion("abc");
				// Only the User-Agent header is sent, with the value built once in onCreateView.
				params.put("User-Agent", userAgent);
				return params;
			}

		};

		// Volley's DefaultRetryPolicy arguments are the initial timeout in ms (0 here), the number
		// of retries (1) and the backoff multiplier (1.0).
		listRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
		AppController.getInstance().addToRequestQueue(listRequest, requestTag);

	}

	@Override
	public void onRefresh()
	{
		/** call server request method to make get server response */
		if (NetworkUtils.isNetworkAvailable(getContext()))
		{
			// Paging restarts at page 1, and the rows are cleared and the list hidden until the
			// first page answers.
			pageNumber = 1;
			if (loadingBar.getVisibility() == View.VISIBLE)
			{
				loadingBar.setVisibility(View.GONE);
			}
			pendingList.clear();

			if (recyclerView.getVisibility() == View.VISIBLE)
			{
				recyclerView.setVisibility(View.GONE);
			}
			fetchPendingRequests();
		}
		else
		{
			if (refreshLayout.isRefreshing())
			{
				refreshLayout.setRefreshing(false);
			}
		}
	}
}
