/*
 * Shows at most 30 notifications as title and message rows in a RecyclerView. Each row gets a
 * NotificationClickListener, which reads items and context back from this adapter when the row is
 * tapped.
 */
package com.pelnodex;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.database.NotificationDatabase;
import com.syravel.events.Notification;
import com.app.res.AppResources;

import java.util.ArrayList;

public final class NotificationAdapter extends RecyclerView.Adapter {
    ArrayList<Notification> items;
    Context context;
    NotificationDatabase helper;
    public NotificationAdapter(Context context,ArrayList<Notification> items) {
        this.items = items;
        helper = new NotificationDatabase(this.context);
        this.context=context;
    }
    public final class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView titleText;
        LinearLayout notificationView;

        public NotificationViewHolder(View convertView) {
            super(convertView);
            titleText = (TextView) convertView.findViewById(AppResources.Id.title);
            messageText = (TextView) convertView.findViewById(AppResources.Id.message);
            notificationView = (LinearLayout) convertView.findViewById(AppResources.Id.notification_view);
        }
    }

    @Override
    public int getItemCount() {
        // Caps the count at 30, so with 45 notifications only indices 0 to 29 are bound; shorter
        // lists show in full.
        return items.size()>30? 30 : items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        View v = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.Layout.notifcation_row, parent, false);
        return new NotificationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationViewHolder notificationHolder = (NotificationViewHolder) holder;
        notificationHolder.titleText.setText(items.get(position).title);
        notificationHolder.messageText.setText(items.get(position).message);

        // A new listener is made on each bind with that bind's position, so a reused row's tap
        // follows the item it shows now.
        notificationHolder.notificationView.setOnClickListener(new NotificationClickListener(this,position));

    }

}
