/*
 * Dismisses the profile-completion dialog when Cancel is tapped; the reminder stays unset.
 */
package com.pelnodex;

import android.content.DialogInterface;

final class NegativeButtonListener implements DialogInterface.OnClickListener {
    final AlertResponseListener owner;
    NegativeButtonListener(AlertResponseListener owner) {
        this.owner=owner;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
