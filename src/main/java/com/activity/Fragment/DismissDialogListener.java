package com.activity.Fragment;

import android.content.DialogInterface;

/**
 * If the user deny the dialog this class will executed
 *
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
    private final ContactRequestListener listener;
    DismissDialogListener(ContactRequestListener adapterListener) {
        listener = adapterListener;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
