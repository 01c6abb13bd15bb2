/*
 * Listener for the Complete button of the profile-completion dialog; a click does nothing beyond
 * the dialog's own closing.
 */
package com.pelnodex;

import android.content.DialogInterface;

final class PositiveButtonListener implements DialogInterface.OnClickListener {
    final AlertResponseListener owner;
    PositiveButtonListener(AlertResponseListener owner) {
        this.owner=owner;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Nothing happens on Complete
    }
}
