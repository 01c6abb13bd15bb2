package com.activity.Fragment;

import android.content.DialogInterface;

/**
 * If the user allows the dialog this class will executed
 *
 */
final class NoOpDialogListener implements DialogInterface.OnClickListener {
    private final ContactRequestListener listener;
    NoOpDialogListener(ContactRequestListener adapterListener) {
        listener = adapterListener;
    }
    /**
     * The Complete button runs no action of its own when clicked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
