/*
 * Handles the server reply to a contact request. A "1" status marks the item as connected and
 * redraws the list. A "0" status reads the error details into the adapter and may show a dialog.
 * On either status the ProgressDialog shown for the request is dismissed. The dialog's two buttons
 * receive this listener through NoOpDialogListener and DismissDialogListener.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.app.res.AppResources;
import com.pelnodex.ExhibitorAdapter;
import com.syravel.events.ExhibitorItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ContactRequest Listener is the class whcih get executed once the user
 * send the Contact Request
 *
 */
public final class ContactRequestListener implements Response.Listener {
    private final ExhibitorAdapter adapter;
    private final ProgressDialog progressDialog;
    private final ExhibitorItem contactRequest;

    /**
     * The adapter supplies the context for toasts and dialogs and holds the error fields;
     * contactRequest is the item whose connectStatus changes on success.
     */
    public ContactRequestListener(ExhibitorAdapter adapter, ProgressDialog progressDialog, ExhibitorItem contactRequest) {
        this.adapter = adapter;
        this.progressDialog = progressDialog;
        this.contactRequest = contactRequest;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject json = (JSONObject)response;
        if (json!=null) {
            // optString gives an empty string when "status" is absent, so such a reply matches
            // neither branch.
            String status = json.optString("status");
            if (status.equals("1")) {
                progressDialog.dismiss();
                contactRequest.connectStatus = "1";
                Toast.makeText(adapter.getContext(), "Successfully sent", Toast.LENGTH_SHORT).show();
                // Redraws the list so the row shows the new connectStatus.
                adapter.notifyDataSetChanged();

            } else if (status.equals("0")) {
                progressDialog.dismiss();
                try {
                    final JSONArray invalidData = json.getJSONObject("error").getJSONArray("invalidData");

                    // Each entry overwrites errorField and errorReason, so only the last entry of
                    // invalidData remains; with an empty array they keep the adapter's earlier
                    // values.
                    for (int i = 0; i < invalidData.length(); i++) {
                        final JSONObject obj = invalidData.getJSONObject(i);
                        adapter.errorField = obj.getString("what");
                        adapter.errorReason = obj.getString("why");
                    }
                    // A missing city or country asks the user to complete the profile;
                    // "exceed-limit" shows a message dialog with no buttons.
                    if(adapter.errorField.equals("city") || adapter.errorField.equals("country")){
                        new AlertDialog.Builder(adapter.getContext(), AppResources.Style.AppCompatAlertDialogStyle)
                                .setTitle("Please complete your profile!!")
                                .setMessage("To make connection's you need to complete your profile")
                                .setPositiveButton("Complete", new NoOpDialogListener(this))
                                .setNegativeButton("Cancel", new DismissDialogListener(this))
                                .show();
                    }else{
                        if(adapter.errorField.equals("exceed-limit")){
                            new AlertDialog.Builder(adapter.getContext(), AppResources.Style.AppCompatAlertDialogStyle)
                                    .setTitle("Limit exceed!!")
                                    .setMessage("You have exhausted your daily limit")
                                    .show();
                        }
                    }
                } catch (JSONException jsonException) {
                    // A malformed error object is only printed; the progress dialog has already
                    // been dismissed by then.
                    jsonException.printStackTrace();
                }
            }
        }

    }

}
