/*
 * Handles a tap on an event row's details area: it copies the event's id, privacy and edition into
 * the shared login details, saves them and opens MainActivity. SelectEventClickListener does the
 * same work, so the two behave alike only while they are edited together.
 */
package com.pelnodex;

import android.content.Intent;
import android.view.View;

import com.activity.AppController;
import com.activity.MainActivity;
import com.syravel.events.EventItem;
import com.syravel.events.UserInfo;

final class DetailsClickListener implements View.OnClickListener {

    final UserInfo userInfo;
    final EventItem current;
    final EventListAdapter owner;
    DetailsClickListener(EventListAdapter owner, UserInfo userInfo, EventItem current) {
        this.owner = owner;
        this.userInfo = userInfo;
        this.current = current;
    }
    /**
     * Saves the event's id, privacy and edition into the login details before starting MainActivity, so
     * the stored details already hold this event.
     */
    @Override
    public void onClick(View v) {
        userInfo.eventId = current.id;
        userInfo.eventPrivacy = current.privacy;
        userInfo.editionId = current.editionId;
        // indexOf returns the first equal event's position in the adapter's list, or -1 if the
        // event is no longer in it.
        userInfo.setSelectedPosition(owner.events.indexOf(current));

        AppController.getInstance().saveLoginDetail(userInfo);


        Intent intent = new Intent(owner.context, MainActivity.class);
        intent.putExtra("tabDataRefresh", false);
        owner.context.startActivity(intent);

    }
}
