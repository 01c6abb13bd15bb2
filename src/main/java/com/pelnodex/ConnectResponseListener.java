/*
 * Handles Volley success replies for two flows, chosen by the constructor:
 * ConnectionRequestAdapter rows answering a request, and VisitorListAdapter sending one.
 * onResponse hands off to onConnectResponse whenever visitorAdapter is set. Otherwise it removes
 * the answered row on success or shows a failure toast. Fields that a flow does not use are null,
 * or -1 for position, so each branch may touch only its own fields.
 */
package com.pelnodex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.app.res.AppResources;
import com.syravel.events.AgendaDelegate;
import com.syravel.events.ConnectionItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server reply to a confirm or cancel. Every path dismisses the progress dialog.
 * Made with a visitor, it handles the connect reply instead: status "1" marks the item "pending"
 * and refreshes the list, while "0" reads the error details and may show a dialog.
 */
final class ConnectResponseListener implements Response.Listener {
    final ConnectionRequestAdapter adapter;
    /**
     * Index in adapter.items captured when the button was clicked; the success path removes by
     * this index, so it must still point at that row when the reply arrives.
     */
    final int position;
    final String action;
    final ConnectionItem connection;
    final ProgressDialog dialog;
    private final AgendaDelegate item;
    private final VisitorListAdapter visitorAdapter;

    ConnectResponseListener(ConnectionRequestAdapter connectionRequestAdapter,
                            int position, String action, ConnectionItem connection,
                            ProgressDialog dialog) {
        this.adapter = connectionRequestAdapter;
        this.position = position;
        this.action = action;
        this.connection = connection;
        this.dialog = dialog;
        this.item = null;
        this.visitorAdapter = null;
    }

    /**
     * Sets position to -1 and leaves action and connection null; onResponse picks the flow from
     * visitorAdapter alone.
     */
    ConnectResponseListener(VisitorListAdapter visitorListAdapter, ProgressDialog pd, AgendaDelegate item) {
        this.adapter = null;
        this.position = -1;
        this.action = null;
        this.connection = null;
        this.visitorAdapter = visitorListAdapter;
        this.dialog = pd;
        this.item = item;
    }

    @Override
    public final void onResponse(Object obj) {
        // The listener is a raw Response.Listener, so the reply arrives as Object and is cast
        // here.
        JSONObject response = (JSONObject) obj;
        if (visitorAdapter != null) {
            onConnectResponse(response);
            return;
        }

        if (response != null) {
            // A reply with no status key never equals "1", so it takes the failure branch below.
            String status = response.optString("status");

            // status "1" means the server accepted the response
            if (status.equals("1")) {
                dialog.dismiss();
                // Removing by index shifts every later row up by one before the list is redrawn.
                adapter.items.remove(position);
                adapter.notifyDataSetChanged();
                // The cancel branch shows nothing, so a declined request just disappears from the
                // list.
                if (action.equals("confirm")) {
                    Toast.makeText(adapter.context,
                            "You are now connected with " + connection.name, Toast.LENGTH_SHORT).show();

                } else if (action.equals("cancel")) {


                }
            } else {
                dialog.dismiss();
                Toast.makeText(adapter.context, "Problem while connecting with" + connection.name,
                        Toast.LENGTH_SHORT).show();


            }


        } else {

            // A null reply gets the same dismiss and toast as a rejected status.
            dialog.dismiss();
            Toast.makeText(adapter.context, "Problem while connecting with" + connection.name,
                    Toast.LENGTH_SHORT).show();


        }

    }

    /**
     * Only statuses "1" and "0" dismiss the dialog here; a null reply or any other status returns
     * with the dialog still showing.
     */
    private void onConnectResponse(JSONObject response) {
        if (response != null) {
            String status = response.optString("status");

            if (status.equals("1")) {
                dialog.dismiss();
                // The shared AgendaDelegate is changed in place, and the redraw below picks up the
                // new status from it.
                item.connectStatus = "pending";
                Toast.makeText(visitorAdapter.getContext(),
                        "Your request has been sent successfully to "
                                + item.name, Toast.LENGTH_SHORT)
                        .show();
                visitorAdapter.notifyDataSetChanged();
            } else if (status.equals("0")) {

                dialog.dismiss();
                JSONArray errorArray;
                JSONObject errordetails;

                try {
                    errordetails = response.getJSONObject("error");
                    errorArray = errordetails.getJSONArray("invalidData");

                    // Each entry overwrites errorWhat and errorWhy on the adapter, so only the
                    // last one counts; for example, entries "city" then "exceed-limit" leave
                    // errorWhat as "exceed-limit".
                    for (int i = 0; i < errorArray.length(); i++) {
                        JSONObject errorObject = errorArray.getJSONObject(i);
                        visitorAdapter.errorWhat = errorObject.getString("what");
                        visitorAdapter.errorWhy = errorObject.getString("why");
                    }
                    // "city" or "country" asks the user to complete the profile, "exceed-limit"
                    // shows the daily-limit notice, and any other value shows nothing.
                    if (visitorAdapter.errorWhat.equals("city")
                            || visitorAdapter.errorWhat.equals("country")) {
                        new AlertDialog.Builder(visitorAdapter.getContext(), AppResources.Style.AppCompatAlertDialogStyle)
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
                                        // This dialog parameter is the alert itself, not the
                                        // progress dialog field, which is already dismissed.
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else if (visitorAdapter.errorWhat
                            .equals("exceed-limit")) {

                        // No buttons are set, so the alert closes only by back or an outside
                        // touch.
                        new AlertDialog.Builder(visitorAdapter.getContext(), AppResources.Style.AppCompatAlertDialogStyle)
                                .setTitle("Limit exceed!!")
                                .setMessage("You have exhausted your daily limit")
                                .show();
                    }
                } catch (JSONException e) {

                    // A missing error, invalidData, what or why key lands here after the dialog
                    // has already been dismissed, so the user sees nothing.
                    e.printStackTrace();
                }

            }
        }
    }
}
