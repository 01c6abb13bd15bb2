/*
 * Shows the stored notifications in a list and marks each one read in the notification table as it
 * loads them. onCreateView inflates the layout and binds a RecyclerView to an adapter built over
 * the notifications list. It then calls loadNotifications, which refills that same list and
 * notifies the adapter. An empty table shows the default message in place of the list. onResume
 * reports a screen-view label to the app controller.
 */
package com.activity.Fragment;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activity.AppController;
import com.pelnodex.NotificationAdapter;
import com.app.res.AppResources;
import com.database.NotificationDatabase;
import com.syravel.events.Notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NotificationFragment extends Fragment
{

	private View rootView;

	private RecyclerView notificationList;

	/**
	 * The adapter is built over this list, and loadNotifications refills it in place before
	 * calling notifyDataSetChanged.
	 */
	private ArrayList<Notification> notifications = new ArrayList<>();

	NotificationAdapter notificationAdapter;

	private TextView defaultMessage;

	private boolean isLoaded = false;

	private Paint paint = new Paint();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		rootView = inflater.inflate(AppResources.Layout.notification, container, false);
		notificationList = (RecyclerView) rootView.findViewById(AppResources.Id.notification_list);
		notificationList.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		notificationList.setLayoutManager(layoutManager);
		notificationAdapter = new NotificationAdapter(getContext(), notifications);
		defaultMessage = (TextView) rootView.findViewById(AppResources.Id.defualt_message);

		notificationList.setAdapter(notificationAdapter);

		loadNotifications();

		return rootView;
	}

	private void loadNotifications()
	{

		NotificationDatabase database = new NotificationDatabase(getContext());
		List<Notification> data = database.getNotifications();
		// A view created again reloads the whole list, not after what it showed before.
		notifications.clear();
		// The empty state is chosen from the table's count, not from the size of data. The list
		// stays cleared, and the default message replaces it.
		if (database.getCount() == 0)
		{
			if (notificationList.getVisibility() == View.VISIBLE)
			{
				notificationList.setVisibility(View.GONE);
			}
			if (defaultMessage.getVisibility() == View.GONE)
			{
				defaultMessage.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			for (Notification notiObj : data)
			{
				String id = notiObj.id;
				String readName = "status";
				String readValue = "true";
				// mark the notification as read
				SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
				ContentValues contentValues = new ContentValues();
				contentValues.put(readName, readValue);
				sqLiteDatabase.update("notification", contentValues, "id= ?", new String[]
				{ id });
				notifications.add(notiObj);
				if (notificationList.getVisibility() == View.GONE)
				{
					notificationList.setVisibility(View.VISIBLE);
				}
				if (defaultMessage.getVisibility() == View.VISIBLE)
				{
					defaultMessage.setVisibility(View.GONE);
				}
			}
			// Rows are added in the order the database returns them and then reversed. For rows A,
			// B, C the screen shows C, B, A.
			Collections.reverse(notifications);
		}
		// The adapter is notified in both branches, so an emptied list is redrawn as well.
		notificationAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume()
	{
		
		String label = AppController.getInstance().fetchPackageName("abc")+",Notification";
		AppController.getInstance().sendScreenView(label);
		super.onResume();
	}
}
