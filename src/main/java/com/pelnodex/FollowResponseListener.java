/*
 * Handles the server's JSON reply to a follow request started from a SpeakerListAdapter row. A
 * status of "1" marks the AgendaDelegate as connected, shows a toast and redraws the list. A
 * status of "0" copies the error's invalidData entries into the adapter's errorWhat and errorWhy
 * fields, then shows a dialog for a profile or daily-limit error. The progress dialog is dismissed
 * in those two branches and stays showing for a null response or any other status.
 */
package com.pelnodex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.app.res.AppResources;
import com.syravel.events.AgendaDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FollowResponseListener implements
		Response.Listener<JSONObject> {
	private final ProgressDialog pd;
	private final AgendaDelegate item;
	private final SpeakerListAdapter adapter;

	FollowResponseListener(SpeakerListAdapter speakerListAdapter, ProgressDialog pd, AgendaDelegate item) {
		this.adapter = speakerListAdapter;
		this.pd = pd;
		this.item = item;

	}

	@Override
	public void onResponse(JSONObject response) {
		if (response != null) {
			// optString returns an empty string when "status" is missing, so such a reply matches
			// neither branch below.
			String status = response.optString("status");

			if (status.equals("1")) {
				pd.dismiss();
				// Setting connectStatus on the shared item before notifyDataSetChanged is what
				// makes the redrawn row show the new state.
				item.connectStatus = "1";
				Toast.makeText(adapter.getContext(), "You are following " + item.name + " now",
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();

			} else if (status.equals("0")) {

				pd.dismiss();
				JSONArray errorArray;
				JSONObject errordetails;

				try {
					errordetails = response.getJSONObject("error");
					errorArray = errordetails.getJSONArray("invalidData");

					// Each entry overwrites the adapter fields, so only the last invalidData entry
					// decides which dialog appears; with an empty array the fields keep whatever
					// the adapter held before.
					for (int i = 0; i < errorArray.length(); i++) {
						JSONObject errorObject = errorArray.getJSONObject(i);
						adapter.errorWhat = errorObject.getString("what");
						adapter.errorWhy = errorObject.getString("why");
					}
					if (adapter.errorWhat.equals("city")
							|| adapter.errorWhat.equals("country")) {
						// A missing city or country in the profile blocks the follow, so the user
						// is asked to complete the profile.
						new AlertDialog.Builder(adapter.getContext(), AppResources.Style.AppCompatAlertDialogStyle)
						.setTitle("Please complete your profile!!")
						.setMessage(
								"To make connection's you need to complete your profile")
						.setPositiveButton("Complete",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					} else if (adapter.errorWhat.equals("exceed-limit")) {

                        // This dialog sets only a title and message, with no buttons.
                        new AlertDialog.Builder(adapter.getContext(), AppResources.Style.AppCompatAlertDialogStyle)
                                .setTitle("Limit exceed!!")
                                .setMessage(
                                        "You have exhausted your daily limit")
                                .show();
                    }
				} catch (JSONException e) {

					// Reached when the reply lacks the "error" object, the "invalidData" array, or
					// a "what" or "why" key; the progress dialog was already dismissed above.
					e.printStackTrace();
				}

			}
		}
	}
}
