/*
 * Sends a reminder request set 60 minutes before an agenda item's start. A click computes the
 * alert time with buildAlertTime, shows a progress dialog, posts the login, app and item
 * parameters through AlertRequest on the app's request queue, and closes the reminder dialog.
 * AlertResponseListener and AlertErrorListener later dismiss the progress dialog they share.
 */
package com.pelnodex;

import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.activity.AppController;
import com.app.res.R;
import com.syravel.events.AgendaItem;
import com.syravel.events.UserInfo;
import com.network.JsonPostRequest;

import java.util.HashMap;
import java.util.Map;

//      60 Minute Alert Button

final class SixtyMinuteAlertListener implements View.OnClickListener {
    final AgendaItem itemObj;
    final AlertDialog reminderDialog;
    final AgendaAdapter owner;

    SixtyMinuteAlertListener(AgendaAdapter owner,AgendaItem itemObj, AlertDialog reminderDialog) {
        this.owner = owner;
        this.itemObj = itemObj;
        this.reminderDialog = reminderDialog;
    }

    @Override
    public void onClick(View v) {
        // 3600000 ms is 60 minutes, so a 14:30 start gives an alert at 13:30 on the same date.
        String timing = owner.buildAlertTime(itemObj.date, itemObj.startTime,3600000);
        itemObj.alertTime = itemObj.date + " " + timing;
        // Written to the adapter field first, because the URL below is built from it.
        owner.authQuery = "?Screen=Profile&&action=connection" + AppController.getInstance().buildAuthParams("abc");
        String url = "https://api.eventsapp.example/index.php/v2/auth/" + owner.authQuery;
        final ProgressDialog progressDialog = new ProgressDialog(owner.getContext());
        UserInfo loginObj = AppController.getInstance().getLoginDetail();
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        final Map<String, String> params = new HashMap<>();

        // The user value joins the login id and encodeUser after an "encode_" prefix.
        params.put("user", "encode" + "_" + loginObj.id + "_" + loginObj.encodeUser);
        params.put("key", owner.getContext().getString(R.string.api_key));
        params.put("source", owner.getContext().getString(R.string.api_user) + owner.getContext().getString(R.string.app_id));
        params.put("entity", "agenda_" + itemObj.id);
        params.put("alert_time", timing);
        params.put("action", "agenda_follow");
        params.put("meinfo", "YOUR_MEINFO_KEY");


        JsonPostRequest jsonObjectRequest =new AlertRequest(owner, url, params, new AlertResponseListener(owner,progressDialog,itemObj),
                new AlertErrorListener(owner,progressDialog));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

        // The dialog closes as soon as the request is queued; the reply arrives later on the
        // listeners.
        reminderDialog.dismiss();
    }
}
