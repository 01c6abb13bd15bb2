package com.pelnodex;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.syravel.events.ConnectionItem;

import org.json.JSONObject;

/**
 * Handles the server reply to a confirm or cancel. Every path dismisses the progress dialog.
 */
final class ConnectResponseListener implements Response.Listener {
    final ConnectionRequestAdapter adapter;
    final int position;
    final String action;
    final ConnectionItem connection;
    final ProgressDialog dialog;

    ConnectResponseListener(ConnectionRequestAdapter connectionRequestAdapter,
                            int position, String action, ConnectionItem connection,
                            ProgressDialog dialog) {
        this.adapter = connectionRequestAdapter;
        this.position = position;
        this.action = action;
        this.connection = connection;
        this.dialog = dialog;
    }

    @Override
    public final void onResponse(Object obj) {
        JSONObject response = (JSONObject) obj;

        if (response != null) {
            // optString gives "" when status is absent, and that is treated as failure.
            String status = response.optString("status");

            // status "1" means the server accepted the response
            if (status.equals("1")) {
                dialog.dismiss();
                // Removes the row at the position captured when the button was clicked.
                adapter.items.remove(position);
                adapter.notifyDataSetChanged();
                // A success toast appears only for confirm.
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

            dialog.dismiss();
            Toast.makeText(adapter.context, "Problem while connecting with" + connection.name,
                    Toast.LENGTH_SHORT).show();


        }

    }
}
