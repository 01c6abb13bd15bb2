/*
 * Handles the JSON reply to a reminder request. Status "1" marks the item as followed and
 * refreshes the adapter so its row shows the alarm icon. Status "0" reads the error's invalidData
 * list into the adapter's invalidField and invalidReason, then shows a profile or daily-limit
 * dialog depending on the field. Each non-null reply dismisses the progress dialog opened by the
 * alert listener.
 */
package com.pelnodex;

import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.app.res.R;
import com.syravel.events.AgendaItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AlertResponseListener implements Response.Listener {
    final AgendaAdapter owner;
    final ProgressDialog progressDialog;
    final AgendaItem itemObj;
    AlertResponseListener(AgendaAdapter owner, ProgressDialog progressDialog, AgendaItem itemObj) {
        this.owner = owner;
        this.progressDialog = progressDialog;
        this.itemObj = itemObj;
    }
    @Override
    public void onResponse(Object response) {
        JSONObject resultObj = (JSONObject) response;
        if (resultObj != null) {
            String status = resultObj.optString("status");

            if (status.equals("1")) {
               progressDialog.dismiss();

                // getView reads follow to pick the row's icon, so it is changed before
                // notifyDataSetChanged.
                itemObj.follow = "1";

                Toast.makeText(owner.getContext(), "Your reminder is successfully added ", Toast.LENGTH_SHORT).show();

                owner.notifyDataSetChanged();


            }
            else if (status.equals("0")) {
                progressDialog.dismiss();

                try {
                    JSONObject errorObj = resultObj.getJSONObject("error");
                    JSONArray errorArray = errorObj.getJSONArray("invalidData");
                    // Each entry overwrites the adapter fields, so only the last one decides which
                    // dialog appears.
                    for (int i = 0; i < errorArray.length(); i++) {
                        JSONObject errorJsonObject = errorArray.getJSONObject(i);
                        owner.invalidField = errorJsonObject.getString("what");
                        owner.invalidReason = errorJsonObject.getString("why");
                    }
                    // "city" or "country" asks the user to complete the profile, "exceed-limit"
                    // shows the limit dialog, and any other field shows nothing.
                    if(owner.invalidField.equals("city")||owner.invalidField.equals("country")) {
                        new AlertDialog.Builder(owner.getContext(),R.style.AppCompatAlertDialogStyle)
                                .setTitle("Please complete your profile!!")
                                .setMessage("To make connection's you need to complete your profile")
                                .setPositiveButton("Complete", new PositiveButtonListener(this))
                                .setNegativeButton("Cancel", new NegativeButtonListener(this))
                                .show();

                    }
                    else if (owner.invalidField.equals("exceed-limit")) {
                        new AlertDialog.Builder(owner.getContext(),R.style.AppCompatAlertDialogStyle)
                                .setTitle("Limit exceed!!")
                                .setMessage("You have exhausted your daily limit")
                                .show();
                    }

                } catch (JSONException e) {

                    // A missing error object, invalidData array, what key or why key throws
                    // JSONException, which lands here after the progress dialog is already
                    // dismissed.
                    e.printStackTrace();
                }
            }
            // Runs for every non-null reply, including statuses other than "1" and "0".
            progressDialog.dismiss();
        }
    }
}
