/*
 * Dialog click handler built with a SettingsActivity; it only closes the dialog and changes no
 * state in the activity, whichever button is pressed.
 */
package com.dravenex.boringkiller.ui;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    DismissDialogListener2(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the dialog explicitly, whichever button was pressed.
        dialog.dismiss();
    }
}
