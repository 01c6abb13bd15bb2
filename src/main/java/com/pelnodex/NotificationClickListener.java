/*
 * Handles a tap on a notification row: only a "chat" notification with a non-empty targetId opens
 * ChatActivity with an "id" extra; other types and blank ids do nothing.
 */
package com.pelnodex;

import android.content.Intent;
import android.view.View;

import com.activity.ChatActivity;
import com.syravel.events.Notification;
import com.utils.StringUtils;

final class NotificationClickListener implements View.OnClickListener {

    final NotificationAdapter adapter;
    final int position;

    NotificationClickListener(NotificationAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public final void onClick(View v) {

        // Reads the item at click time from the adapter's live list, using the stored position.
        Notification model = this.adapter.items.get(position);

        if (StringUtils.isNotEmpty(model.type) && model.type.equals("chat")) {
            if (StringUtils.isNotEmpty(model.targetId)) {
                Intent intent = new Intent(adapter.context, ChatActivity.class);
                intent.putExtra("id", model.targetId);
                adapter.context.startActivity(intent);
            }

        }


    }
}
