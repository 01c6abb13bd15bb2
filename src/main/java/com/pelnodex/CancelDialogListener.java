/*
 * Closes the reminder dialog when its cancel image is tapped, sending no request and leaving the
 * item unchanged.
 */
package com.pelnodex;

import android.support.v7.app.AlertDialog;
import android.view.View;

//Cancel Dialog
final class CancelDialogListener implements View.OnClickListener {
    final AgendaAdapter owner;
    final AlertDialog reminderDialog;
    CancelDialogListener(AgendaAdapter owner, AlertDialog reminderDialog) {
        this.owner=owner;
        this.reminderDialog = reminderDialog;
    }
    @Override
    public void onClick(View v) {
        reminderDialog.dismiss();
    }
}
