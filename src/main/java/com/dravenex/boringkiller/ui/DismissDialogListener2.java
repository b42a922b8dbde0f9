package com.dravenex.boringkiller.ui;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    DismissDialogListener2(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // Closes the dialog explicitly, whichever button index i was pressed.
        dialogInterface.dismiss();
    }
}
