/*
 * Dialog click handler that ignores every click, whichever button was pressed, and leaves the
 * ContentActivity it holds untouched.
 */
package com.dravenex.boringkiller.ui;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final ContentActivity activity;

    NoOpDialogListener(ContentActivity contentActivity) {
        this.activity = contentActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
