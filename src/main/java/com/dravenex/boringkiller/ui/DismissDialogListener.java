/*
 * Dialog button handler that always dismisses the BaseTabActivity's alertDialog, ignoring which
 * dialog or button raised the click.
 */
package com.dravenex.boringkiller.ui;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final BaseTabActivity activity;

    DismissDialogListener(BaseTabActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
    	activity.alertDialog.dismiss();
    }
}
